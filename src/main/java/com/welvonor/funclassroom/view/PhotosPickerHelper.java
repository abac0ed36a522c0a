/*
 * Lets the user pick a picture from the album or the camera, crops it, shrinks it to about 100 KB
 * and uploads it. showDialog opens a bottom sheet whose buttons launch the album picker or the
 * camera screen; the host activity must pass results into onActivityResult, which chains the pick,
 * crop and compress steps by request code. The upload reuses a sign cached in preferences under
 * "pic" while its expiration is still ahead of the current time in seconds, and otherwise fetches
 * a new one, caches it and then uploads.
 */
package com.welvonor.funclassroom.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvonor.funclassroom.Constants;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.databean.UpyunSign;
import com.welvonor.funclassroom.databean.UpyunSignReal;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.publictask.GetUpyunSignTask;
import com.welvonor.funclassroom.net.publictask.UploadTask;
import com.welvonor.funclassroom.tools.BitmapUtil;
import com.welvonor.funclassroom.tools.PrefsUtils;
import com.welvonor.funclassroom.tools.SDCardUtils;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.ui.mine.profile.CameraProtectActivity;
import com.welvonor.funclassroom.ui.photos.PickConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotosPickerHelper implements View.OnClickListener {
    private CustomDialogHelper customDialogHelper;
    private Activity mActivity;
    private Uri mImageCaptureUri = null;
    /**
     * These request codes and 10607 must be forwarded to onActivityResult by the host activity,
     * which does not receive results itself.
     */
    private final int PICK_FROM_CAMERA = 4;
    private final int CROP_FROM_CAMERA = 5;
    /**
     * Target of the crop step; set in cropPic and read when the crop result arrives, so both must
     * happen on the same instance.
     */
    private File picFile;
    /**
     * Fixed name, so each upload overwrites the previous compressed file.
     */
    private File compressPicFile;

    public PhotosPickerHelper(Activity activity) {
        mActivity = activity;
        initPicSelectDialog();
    }

    public void showDialog() {
        customDialogHelper.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PickConfig.PICK_REQUEST_CODE:
                    // Only the first path is used; the picker is built with maxPickSize(1).
                    ArrayList<String> selectList = data.getStringArrayListExtra(
                            "extra_string_array_list");
                    Uri uri = Uri.fromFile(new File(selectList.get(0)));
                    cropPic(uri);
                    break;
                case PICK_FROM_CAMERA:
                    // The camera screen returns a file path extra, so it is wrapped as a file URI
                    // before cropping.
                    mImageCaptureUri = Uri.fromFile(new File(data.getStringExtra("image_path")));
                    cropPic(mImageCaptureUri);
                    break;
                case CROP_FROM_CAMERA:
                    // The cropped image is read from picFile, not from data; data only needs to be
                    // non-null for the step to go ahead.
                    if (data != null) {
                        compressPicFile = new File(Constants.APP_IMAGE_CACHE_DIR, "compressphoto.jpg");
                        if (compressPicFile.exists()) {
                            compressPicFile.delete();
                        }
                        // 100 * 1024 = 102400 bytes is the size target; if compression reports
                        // failure nothing is uploaded and no message is shown.
                        boolean isSuc = BitmapUtil.compressToSize(picFile.getAbsolutePath(), compressPicFile, 100 * 1024);
                        if (isSuc) {
                            uploadPic(compressPicFile.getAbsolutePath());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadPic(final String filePath) {
        UpyunSignReal cachedUpyunSignReal;
        // The cached sign is stored as a string that getInstanceFromString parses; a missing or
        // unparsable value falls through to a fresh fetch.
        String upyunSignRealString = PrefsUtils.getInstance().getStringByKey("pic");
        if (upyunSignRealString != null) {
            cachedUpyunSignReal = UpyunSignReal.getInstanceFromString(upyunSignRealString);
            if (cachedUpyunSignReal != null) {
                // Expiration is compared in seconds: an expiration of 5000 against a current 4000
                // is still valid and reuses the cached bucket, policy and sign with no request,
                // while at 5000 or later a new sign is fetched.
                long systemTime = System.currentTimeMillis() / 1000L;
                if (cachedUpyunSignReal.getExpiration() > systemTime) {
                    new UploadTask(cachedUpyunSignReal.getBucket(), cachedUpyunSignReal.getPolicy(), cachedUpyunSignReal.getSign(), filePath).execute();
                    return;
                }
            }
        }
        new GetUpyunSignTask(new ITaskFinishListener() {

            @Override
            public void onSuccess(String taskName, Object object) {
                // A result of another type or one without a pic entry is dropped silently; only a
                // failed request shows a toast.
                if (object != null && object instanceof UpyunSign) {
                    UpyunSign upyunSign = (UpyunSign) object;
                    UpyunSignReal upyunSignReal = upyunSign.getPic();
                    if (upyunSignReal != null) {
                        // Cached before uploading so later uploads within the expiry skip this
                        // request.
                        PrefsUtils.getInstance().saveStringByKey("pic", upyunSignReal.toString());
                        new UploadTask(upyunSignReal.getBucket(), upyunSignReal.getPolicy(), upyunSignReal.getSign(), filePath).execute();
                    }
                }
            }

            @Override
            public void onFail(String failTaskName, CError error) {
                ToastUtils.show(mActivity, R.string.toast_get_upyun_sign_failed);
            }

        }).request();
    }

    private void initPicSelectDialog() {
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_buttom, null);
        dialog_view.findViewById(R.id.select_from_album).setOnClickListener(this);
        dialog_view.findViewById(R.id.take_photo).setOnClickListener(this);
        dialog_view.findViewById(R.id.cancel).setOnClickListener(this);
        // Full width here; the wrapper itself is already display-wide.
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The two-argument constructor means type 0, so the sheet slides up from the bottom.
        customDialogHelper = new CustomDialogHelper(mActivity, R.style.MyDialogStyle);
        customDialogHelper.setContentView(dialog_view, contentLayoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo:
                // Each branch dismisses the sheet first so it does not stay over the launched
                // screen.
                customDialogHelper.dismiss();
                if (SDCardUtils.existSDCard()) {
                    takeProtectPhoto();
                } else {
                    ToastUtils.show(mActivity, R.string.toast_has_no_sd_card);
                }
                break;
            case R.id.select_from_album:
                customDialogHelper.dismiss();
                if (SDCardUtils.existSDCard()) {
                    // The picker's result is read under PickConfig.PICK_REQUEST_CODE in
                    // onActivityResult; multi-pick mode with a cap of one still yields a list, of
                    // which only the first entry is used.
                    new PickConfig.Builder(mActivity)
                            .pickMode(PickConfig.MODE_MULTIP_PICK)
                            .maxPickSize(1)
                            .spanCount(3)
                            .checkImage(false)
                            .useCursorLoader(false)
                            .toolbarColor(R.color.title_bar_bg)
                            .build();
                } else {
                    ToastUtils.show(mActivity, R.string.toast_has_no_sd_card);
                }
                break;
            case R.id.cancel:
                customDialogHelper.dismiss();
                break;
            default:
                customDialogHelper.dismiss();
                break;
        }
    }

    private void takeProtectPhoto() {
        // The result comes back under PICK_FROM_CAMERA with an image_path extra.
        mActivity.startActivityForResult(CameraProtectActivity.createIntent(mActivity), PICK_FROM_CAMERA);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(Constants.APP_IMAGE_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File captureFile = new File(dir, "avatar_ori.jpg");
        if (!captureFile.exists()) {
            try {
                captureFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mImageCaptureUri = Uri.fromFile(captureFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        try {
            mActivity.startActivityForResult(intent, PICK_FROM_CAMERA);

        } catch (ActivityNotFoundException e) {

        }
    }

    private void cropPic(Uri uri) {
        // Uses the system crop intent action; the cropped JPEG is written to the file URI given as
        // EXTRA_OUTPUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        picFile = new File(Constants.APP_IMAGE_CACHE_DIR, "photo.jpg");
        // Removing any earlier photo.jpg means the file compressed after cropping can only come
        // from this crop.
        if (picFile.exists()) {
            picFile.delete();
        }
        // The album path reaches here before any camera screen has made the folder.
        picFile.getParentFile().mkdirs();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mActivity.startActivityForResult(intent, CROP_FROM_CAMERA);
    }
}
