/*
 * Shows a public class's detail page. onCreate inflates the layout, binds the views, shows a title
 * bar and fills the intro with a fixed text. BaseActivity gets the presenter from createPresenter.
 * signUpSuccess and signUpFailed are the view callbacks for a sign-up result: both show a toast,
 * and success also relabels the sign-up button.
 */
package com.welvonor.funclassroom.ui.publicclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseActivity;
import com.welvonor.funclassroom.tools.TextViewFormat;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.tools.ToastUtils;

/**
 * 公开课详情页面
 */

public class PubClassDetailActivity extends BaseActivity<PubClassDetailViewInterface,PubClassDetailPresenter>
        implements PubClassDetailViewInterface, TitleBarView.OnTitleBarLeftRightClickListener {

    /**
     * Intent extra key under which createIntent stores the class id.
     */
    private static final String EXTRA_ID = "exter_id";
    @Bind(R.id.tv_pubclass_title)//标题
    TextView mTvTitle;
    @Bind(R.id.tv_pubclass_time)//时间
    TextView mTvTime;
    @Bind(R.id.tv_pubclass_number)//人数
    TextView mTvNumber;
    @Bind(R.id.tv_pubclass_intro)//公开课介绍
    TextView mTvIntro;
    @Bind(R.id.btn_pubclass_sign_up)//报名
    Button mBtnSignUp;

    /**
     * Builds the intent that opens this page, with id stored as an int under EXTRA_ID.
     */
    public static Intent createIntent(Context context, int id) {
        Intent intent = new Intent(context, PubClassDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubclass_detail);
        // Must follow setContentView, because binding looks the views up in the inflated layout;
        // mTvIntro is only valid after this call.
        ButterKnife.bind(this);
        // The activity is passed both as context and as the title bar's click listener, so the
        // bar's clicks arrive in onLeftClick and onRightClick.
        TitleBarView titleBarView = new TitleBarView(this, this, "课程详情",
                R.drawable.ic_back, "", 0, "");
        titleBarView.show();
        String intro = "过去的一年，中国银联过的并不轻松。" +
                "作为央行直属的银行卡联合组织，中国银联恐怕无论如何都没有想到，在整个2015年，面对支付宝和微信以二维码支付在线下支付市场不断攻城掠地的局面，自己只能扼腕叹息。" +
                "而在竞争对手全面进攻的同时，亲爹央行竟然采取了一种『说不清道不明』的暧昧状态——诞生于银联实验室的二维码支付，因为安全问题，在一开始并未获得监管部门的认可，" +
                "这也是银联放弃这种线下支付方式的初衷——但3个月后，央行发布《关于改进个人银行账户服务加强账户管理的通知》，以明确肯定电子账户的形式，默许了二维码支付的存在。" +
                "这一举措，直接导致了支付宝、微信支付在2015年线下支付场景中大放异彩。";
        mTvIntro.setText(TextViewFormat.formatString(intro));
    }
    @Override
    public void onLeftClick() {
        // The left title-bar button acts as back and closes this page.
        this.finish();
    }

    @Override
    public void onRightClick() {

    }

    /**
     * 作用  提供presenter
     */
    @Override
    protected PubClassDetailPresenter createPresenter() {
        return new PubClassDetailPresenter();
    }

    @Override
    public void signUpSuccess() {
        ToastUtils.show(this,"报名成功");
        // Only the success path changes the button label; after a failure the button keeps its
        // original text, so the user can try again.
        mBtnSignUp.setText("已报名");
    }

    @Override
    public void signUpFailed() {
        ToastUtils.show(this,"报名失败");
    }
}
