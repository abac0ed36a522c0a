/*
 * Shows the "mine" tab header. It displays the avatar and nickname when a stored access token
 * exists, or a login/register button when none does, and links to the course list, the profile and
 * logout. A broadcast receiver registered in onCreate for nickname, avatar and login-success
 * actions keeps the header current until onDestroy unregisters it. Logout goes through
 * MinePresenter, which clears the tokens and calls back exitSuccess, and that resets the header
 * and stops JusCloudService and push. Button clicks also report analytics events.
 */
package com.welvonor.funclassroom.ui.main.tabmine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseFragment;
import com.welvonor.funclassroom.cyvabex.JusCloudService;
import com.welvonor.funclassroom.tools.BroadCastReceiverUtil;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.tools.UmengAgentUtils;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;
import com.welvonor.funclassroom.ui.login.login.LoginActivity;
import com.welvonor.funclassroom.ui.mine.MyCourseListActivity;
import com.welvonor.funclassroom.ui.mine.profile.PersonalProfileActivity;

public class MineFragment extends
        BaseFragment<MineViewInterface, MinePresenter> implements
        MineViewInterface,BroadCastReceiverUtil.OnReceiveBroadcast{

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    private ImageView ivAvatar;
    private TextView tvNickname;
    /**
     * These actions and extra keys are the contract for other screens: a sender uses the update
     * action and puts the new value under the matching key.
     */
    public static final String BROADCAST_UPDATE_NICKNAME = "broadcast_update_nickname";
    public static final String BROADCAST_UPDATE_AVATAR = "broadcast_update_avatar";
    public static final String BROADCAST_KEY_NICKNAME = "broadcast_key_nickname";
    public static final String BROADCAST_KEY_AVATAR = "broadcast_key_avatar";
    /**
     * The instance returned at registration is kept so onDestroy can unregister that same
     * receiver.
     */
    private BroadcastReceiver broadcastReceiver;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists and lasts the whole fragment lifetime, so
        // broadcasts can arrive while rootView is still null.
        broadcastReceiver =  BroadCastReceiverUtil.
                registerBroadcastReceiver(getContext(),
                new String[]{BROADCAST_UPDATE_NICKNAME, BROADCAST_UPDATE_AVATAR,
                        "com.welvonor.funclassroom.LOGIN_SUCCESS"}, this);
    }

    private void initTitleBar(View v) {
        TitleBarView titleBarView = new TitleBarView(v, null, getString(R.string.tab_mine), 0, "", 0, "");
        titleBarView.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(null == rootView){
            rootView = inflater.inflate(R.layout.fragment_mine,null);
            initTitleBar(rootView);
            initViews(rootView);
            // This must follow initViews, because showHeadView writes to tvNickname and ivAvatar,
            // which are assigned there. It runs only with the first view; later login changes
            // reach the header through broadcasts or exitSuccess.
            mPresenter.loadMineData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregistration pairs with the registration in onCreate.
        BroadCastReceiverUtil.unRegisterBroadcastReceiver(getContext(), broadcastReceiver);
    }

    private void initViews(View v) {
        ivAvatar = (ImageView) v.findViewById(R.id.iv_head);
        tvNickname = (TextView) v.findViewById(R.id.tv_name);

        v.findViewById(R.id.tv_my_courses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MyCourseListActivity.createIntent(getActivity()));
                UmengAgentUtils.event(
                        getActivity(), "MineFragment_button_mycourselist");
            }
        });
        v.findViewById(R.id.btn_exit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The presenter clears prefs and application state, then calls exitSuccess
                        // on this fragment.
                        mPresenter.clearTokenCache();
                        UmengAgentUtils.event(
                                getActivity(), "MineFragment_button_exit");
                    }
                });
        v.findViewById(R.id.iv_head).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(PersonalProfileActivity
                                .createIntent(getActivity()));
                        UmengAgentUtils.event(
                                getActivity(), "MineFragment_button_head");
                    }
                });
        // This click works only in the logged-out style, because showHeadView turns clickability
        // off after a login.
        tvNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goLoginActivity();
            }
        });
    }

    @Override
    protected MinePresenter createPresenter() {
        return new MinePresenter();
    }

    @Override
    public void showHeadView(boolean hasBeenLogin, String avatar,
                             String nickname) {
        // When logged in, the nickname is plain text (also after a login from the logged-out
        // look); otherwise it is styled as a green login/register button.
        if (hasBeenLogin) {
            ImageLoadHelper.getImageLoader().loadCircleImage(this, ivAvatar,
                    avatar);
            tvNickname.setText(nickname);
            tvNickname.setTextColor(getResources().getColor(R.color.black_text));
            // The same TextView switches between two styles, so each branch resets text, color,
            // padding, background and clickability. For example, zero padding and background 0
            // remove the button look left by the logged-out branch.
            tvNickname.setPadding(0, 0, 0, 0);
            tvNickname.setBackgroundResource(0);
            tvNickname.setClickable(false);
        } else {
            tvNickname.setText(getString(R.string.login) + "/"
                    + getString(R.string.register));
            tvNickname.setTextColor(getResources().getColor(
                    R.color.white));
            // View.setPadding takes pixels, so this button padding does not scale with screen
            // density.
            tvNickname.setPadding(10, 5, 10, 5);
            tvNickname
                    .setBackgroundResource(R.drawable.btn_bg_green_corner_selector);
            tvNickname.setClickable(true);
        }
    }

    @Override
    public void exitSuccess() {
        ImageLoadHelper.getImageLoader().loadCircleImage(this, ivAvatar,
                "");
        // Repeats the logged-out branch of showHeadView, so both styles must be kept in step if
        // either changes.
        tvNickname.setText(getString(R.string.login) + "/"
                + getString(R.string.register));
        tvNickname.setTextColor(getResources().getColor(
                R.color.white));
        tvNickname.setPadding(10, 5, 10, 5);
        tvNickname
                .setBackgroundResource(R.drawable.btn_bg_green_corner_selector);
        tvNickname.setClickable(true);
        // Logging out stops the background service and push delivery, as goLoginActivity does
        // before opening login.
        getActivity().stopService(new Intent(getActivity(), JusCloudService.class));
        JPushInterface.stopPush(FunClassRoomApplication.getInstance());
    }

    private void goLoginActivity() {
        // The service and push are stopped before login opens; the login-success broadcast later
        // updates this header.
        getActivity().stopService(new Intent(getActivity(), JusCloudService.class));
        JPushInterface.stopPush(FunClassRoomApplication.getInstance());
        Intent intent = LoginActivity.createIntent(getActivity());
        intent.putExtra("isFromMain", true);
        getActivity().startActivity(intent);
    }

    /**
     * Handles nickname and avatar updates from extras; on login success it shows the logged-in
     * header with both read from the application instance.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no view yet there is nothing to update: onCreateView loads the header from prefs.
        if (rootView == null) {
            return;
        }
        if (TextUtils.equals(intent.getAction(),
                BROADCAST_UPDATE_NICKNAME)) {
            // A nickname update changes only the text, not the style. Only login success goes
            // through showHeadView and restyles the view.
            tvNickname.setText(intent.getStringExtra(BROADCAST_KEY_NICKNAME));
        } else if (TextUtils.equals(intent.getAction(),
                BROADCAST_UPDATE_AVATAR)) {
            ImageLoadHelper.getImageLoader().loadCircleImage(this, ivAvatar,
                    intent.getStringExtra(BROADCAST_KEY_AVATAR));
        } else if (TextUtils.equals(intent.getAction(), "com.welvonor.funclassroom.LOGIN_SUCCESS")){
            // Login success carries no extras, so both values come from the application instance.
            showHeadView(true, FunClassRoomApplication.getInstance().getAvatar(),
                    FunClassRoomApplication.getInstance().getNickname());
        }
    }
}
