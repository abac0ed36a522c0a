/*
 * Profile screen that shows the avatar and nickname and lets the user change either one. The
 * presenter is created through createPresenter and fills the views through showProfile. The avatar
 * row opens PhotosPickerHelper's dialog, and the nickname row starts ModifyNicknameActivity with
 * request code 1. onActivityResult routes results by that code. A broadcast receiver, registered
 * for the whole life of the activity, reloads the avatar when another part of the app announces a
 * new one.
 */
package com.welvonor.funclassroom.ui.mine.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseActivity;
import com.welvonor.funclassroom.tools.BroadCastReceiverUtil;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;
import com.welvonor.funclassroom.ui.mine.profile.modifynickname.ModifyNicknameActivity;
import com.welvonor.funclassroom.view.PhotosPickerHelper;

public class PersonalProfileActivity extends BaseActivity<PersonalProfileViewInterface, PersonalProfilePresenter> implements PersonalProfileViewInterface, TitleBarView.OnTitleBarLeftRightClickListener, BroadCastReceiverUtil.OnReceiveBroadcast {

    /**
     * Both fields are public because the generated binder assigns them directly.
     */
    @Bind(R.id.iv_avatar)
    public ImageView ivAvatar;

    @Bind(R.id.tv_nickname)
    public TextView tvNickname;

    private PhotosPickerHelper photosPickerHelper;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected PersonalProfilePresenter createPresenter() {
        return new PersonalProfilePresenter();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, PersonalProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        // Views must be bound before the presenter is asked for cached data, since showProfile
        // writes into them.
        ButterKnife.bind(this);

        initTitleBar();

        mPresenter.getCacheDatas();

        photosPickerHelper = new PhotosPickerHelper(this);

        // The action string must match the check in onReceive; the receiver is unregistered in
        // onDestroy.
        broadcastReceiver = BroadCastReceiverUtil.registerBroadcastReceiver(this, new String[]{"broadcast_update_avatar"}, this);
    }

    private void initTitleBar() {
        TitleBarView titleBarView = new TitleBarView(this, this, getString(R.string.personal_profile), R.drawable.ic_back, getString(R.string.back), 0, "");
        titleBarView.show();
    }

    @OnClick(R.id.rl_avatar)
    public void avatarLineClick() {
        photosPickerHelper.showDialog();
    }

    @OnClick(R.id.rl_nickname)
    public void nicknameLineClick() {
        // Request code 1 is how onActivityResult tells the nickname result apart from picker
        // results. The current text is passed as the old name to prefill the editor.
        startActivityForResult(ModifyNicknameActivity.createIntent(this, tvNickname.getText().toString()), 1);
    }

    @Override
    public void showProfile(String avatar, String nickname) {
        ImageLoadHelper.getImageLoader().loadCircleImage(this, ivAvatar, avatar);
        tvNickname.setText(nickname);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped for both the nickname editor and the picker.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    // Key "nickname" matches the extra that ModifyNicknameActivity.modifySuccess
                    // puts in its result intent.
                    String nickname = data.getStringExtra("nickname");
                    tvNickname.setText(nickname);
                }
            } else {
                // Any request code other than 1 belongs to PhotosPickerHelper, so its codes must
                // not be 1.
                photosPickerHelper.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadCastReceiverUtil.unRegisterBroadcastReceiver(this, broadcastReceiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (TextUtils.equals(action, "broadcast_update_avatar")) {
            // The avatar address comes in the "broadcast_key_avatar" extra and is loaded as a
            // circle image, the same way as in showProfile.
            ImageLoadHelper.getImageLoader().loadCircleImage(this, ivAvatar, intent.getStringExtra("broadcast_key_avatar"));
        }
    }
}
