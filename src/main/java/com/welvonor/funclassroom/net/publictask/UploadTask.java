/*
 * Uploads a local file with UpLoaderClient on a background thread, using the bucket, policy and
 * sign given at construction. Back on the UI thread it reads the "url" field from the upload
 * response and sends it as the new avatar through ModifyProfileTask. When that succeeds with a
 * User, the avatar is saved to preferences and the application object, and a broadcast announces
 * it. An empty upload response, a missing url or a failed profile update each shows the
 * toast_modify_failed toast.
 */
package com.welvonor.funclassroom.net.publictask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.databean.User;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.tools.BroadCastReceiverUtil;
import com.welvonor.funclassroom.tools.JsonUtil;
import com.welvonor.funclassroom.tools.LogUtils;
import com.welvonor.funclassroom.tools.PrefsUtils;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.ui.mine.profile.modifynickname.ModifyProfileTask;
import com.upyun.formsdk.main.UpLoaderClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No input, no progress updates; the result is the raw upload response text or null.
 */
public class UploadTask extends AsyncTask<Void, Void, String> {
    String bucket = "";
    String policy = "";
    String sign = "";
    /**
     * Set only while the profile update is running and cleared in both of its callbacks.
     */
    private ModifyProfileTask modifyAvatarTask = null;
    private String localFilePath;

    public UploadTask(String bucket, String policy, String sign,
                      String localFilePath) {
        this.bucket = bucket;
        this.policy = policy;
        this.sign = sign;
        this.localFilePath = localFilePath;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        File localFile = new File(localFilePath);
        UpLoaderClient upLoader;
        // Any exception from getInstance or upload leaves result null, which onPostExecute treats
        // as a failed upload.
        try {
            upLoader = UpLoaderClient.getInstance(bucket);
            result = upLoader.upload(localFile, policy, sign, null);
        } catch (Exception e) {
            // 请检查 bucket_name, api_secret, policy, signature 是否配置正确
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Logs "error" in place of a null or empty response.
        LogUtils.d("UploadTask", TextUtils.isEmpty(result)?"error":result);

        // TextUtils.isEmpty is true for both null and "", covering a thrown exception as well as
        // an empty reply.
        if (TextUtils.isEmpty(result)) {
            ToastUtils.show(FunClassRoomApplication.getInstance(), R.string.toast_modify_failed);
        } else {
            String avatar = getAvatarFromResult(result);
            // The avatar is empty when the response is not valid JSON, which shows the same
            // failure toast as a failed upload.
            if (TextUtils.isEmpty(avatar)) {
                ToastUtils.show(FunClassRoomApplication.getInstance(), R.string.toast_modify_failed);
            } else {
                modifyAvatarTask = new ModifyProfileTask(new ITaskFinishListener() {
                    @Override
                    public void onSuccess(String taskName, Object object) {
                        modifyAvatarTask = null;
                        checkSuccessResult(object);
                    }

                    @Override
                    public void onFail(String taskName, CError error) {
                        modifyAvatarTask = null;
                        ToastUtils.show(FunClassRoomApplication.getInstance(), R.string.toast_modify_failed);
                    }
                }, null, avatar, ModifyProfileTask.MODIFY_TYPE_AVATAR);
                // The profile request starts only after the upload has finished, because the
                // uploaded url is its input.
                modifyAvatarTask.request();
            }
        }

    }

    private void checkSuccessResult(Object object) {
        // A non-User or null result changes nothing and shows no toast.
        if (object != null && object instanceof User) {
            User user = (User) object;
            ToastUtils.show(FunClassRoomApplication.getInstance(), R.string.toast_modify_success);
            PrefsUtils.getInstance().saveAvatar(user.getAvatar());
            FunClassRoomApplication.getInstance().setAvatar(user.getAvatar());
            // Receivers must match this action string and extra key exactly to get the new avatar
            // url.
            BroadCastReceiverUtil.sendBroadcast(FunClassRoomApplication.getInstance(), "broadcast_update_avatar",
                    "broadcast_key_avatar", user.getAvatar());
        }
    }

    /**
     * Parses the upload response as JSON and returns its "url" value; on a JSONException the
     * avatar stays empty.
     */
    public String getAvatarFromResult(String result) {
        JSONObject userJson;
        String avatar = "";
        try {
            userJson = new JSONObject(result);
            avatar = JsonUtil.getStringFromJson(userJson, "url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return avatar;
    }

}
