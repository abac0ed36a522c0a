/*
 * Starts the system camera so that it writes into a fixed cache file, then hands that file's path
 * back to whoever started this activity. If the system kills this activity while the camera app is
 * in front, onSaveInstanceState has already stored the path. The recreated activity then finds the
 * path in onCreate and answers from the file on disk instead of opening the camera again. On a
 * normal return, onActivityResult sends the same path back. Callers read the path from the
 * IMAGE_PATH extra.
 */
package com.welvonor.funclassroom.ui.mine.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welvonor.funclassroom.Constants;
import com.welvonor.funclassroom.tools.LogUtils;

import java.io.File;

/**
 * 系统拍摄Activity防KillActivity异常
 */
public class CameraProtectActivity extends Activity {

    /**
     * Request code for the camera intent; onActivityResult does not check it, because this
     * activity starts no other request.
     */
    public static final int PICK_FROM_CAMERA = 0x4;
    /**
     * Bundle key for the saved state, and also the extra key of the result intent sent to the
     * caller.
     */
    public static final String IMAGE_PATH = "image_path";
    private static final String TAG = "CameraProtectActivity";
    /**
     * 用于保存照片的URI
     */
    private Uri imageUri;

    public static Intent createIntent(Context context) {
        return new Intent(context, CameraProtectActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate .. in ..");

        // A non-null bundle means the process was recreated while the camera app was open, so no
        // new capture is started. Whether the photo was taken is judged only by the file existing,
        // which is why onCreate deletes any old copy first.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(IMAGE_PATH);
            LogUtils.d(TAG, path);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);

                if (file.exists()) {
                    Intent result = new Intent();
                    result.putExtra(IMAGE_PATH, path);
                    setResult(Activity.RESULT_OK, result);
                    LogUtils.d(TAG, "图片拍摄成功");
                } else {
                    LogUtils.e(TAG, "图片拍摄失败");
                }
            } else {
                LogUtils.e(TAG, "图片拍摄失败");
            }

            // Finishes in every restore case; if no result was set, the caller gets the default
            // RESULT_CANCELED.
            finish();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //创建文件缓存目录
        File cameraDir = new File(Constants.APP_IMAGE_CACHE_DIR);
        if (!cameraDir.exists())
            cameraDir.mkdirs();

        //创建临时文件用于保存拍照后的图片；上次拍的照片先删掉，恢复时才不会被当作这次的
        File imageFile = new File(Constants.APP_IMAGE_CACHE_DIR, "avatar_ori.jpg");
        imageFile.delete();
        imageUri = Uri.fromFile(imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            // No camera app means finishing with no result set, so the caller sees
            // RESULT_CANCELED.
            startActivityForResult(intent, PICK_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d(TAG, "onSaveInstanceState .. in ..");
        // imageUri is null only if onCreate never reached the capture setup, and then there is
        // nothing to restore.
        if (imageUri != null) {
            outState.putString(IMAGE_PATH, imageUri.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancel or failure from the camera closes this activity without a result, so the caller
        // gets RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        if (imageUri != null) {
            Intent result = new Intent();
            // The camera wrote into the EXTRA_OUTPUT file, so the returned data intent is not
            // needed; the path comes from the stored Uri.
            result.putExtra(IMAGE_PATH, imageUri.getPath());
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            finish();
        }

    }
}
