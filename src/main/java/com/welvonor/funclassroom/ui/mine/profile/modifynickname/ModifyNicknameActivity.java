/*
 * Nickname editor that opens prefilled with the old name from the "nickname" extra. The title
 * bar's right button passes the typed text to ModifyNicknamePresenter. On success the presenter
 * calls modifySuccess, which returns the new name under the same "nickname" key with RESULT_OK and
 * closes the screen. The left button closes it with no result.
 */
package com.welvonor.funclassroom.ui.mine.profile.modifynickname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseActivity;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.tools.ToastUtils;

public class ModifyNicknameActivity extends BaseActivity<ModifyNicknameViewInterface, ModifyNicknamePresenter> implements ModifyNicknameViewInterface, TitleBarView.OnTitleBarLeftRightClickListener {

    @Bind(R.id.et_input)
    public EditText etInput;

    /**
     * The extra key must stay "nickname", because parseIntent reads it and the caller reads the
     * same key back from the result.
     */
    public static Intent createIntent(Context context, String oldName) {
        Intent intent = new Intent(context, ModifyNicknameActivity.class);
        intent.putExtra("nickname", oldName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext);
        ButterKnife.bind(this);
        // Runs after ButterKnife.bind so that etInput is already set.
        parseIntent();
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBarView titleBarView = new TitleBarView(this, this, getString(R.string.modify_nickname), R.drawable.ic_back, getString(R.string.back), 0, getString(R.string.save));
        titleBarView.show();
    }

    private void parseIntent() {
        String old = getIntent().getStringExtra("nickname");
        etInput.setText(old);
        // Puts the cursor after the old text. getStringExtra returns null when the extra is
        // missing, so this needs the intent built by createIntent with a non-null name.
        etInput.setSelection(old.length());
    }

    @Override
    protected ModifyNicknamePresenter createPresenter() {
        return new ModifyNicknamePresenter();
    }

    @Override
    public void modifySuccess(String nickName) {
        ToastUtils.show(this, R.string.toast_modify_success);
        //回传数据
        Intent intent = new Intent();
        intent.putExtra("nickname", nickName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        //修改昵称逻辑
        mPresenter.modifyNickname(this, etInput.getText().toString());
    }
}
