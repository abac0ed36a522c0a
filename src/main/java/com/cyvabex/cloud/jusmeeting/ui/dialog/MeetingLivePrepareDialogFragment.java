/*
 * Shows a dialog where the user picks a live-stream address and a resolution from two spinners,
 * then reports the choice through OnLivePreparedListener. Both lists are read from
 * JusMeetingDelegate when the view is created. Each list is wrapped in an ArrayAdapter whose
 * closed and drop-down rows show the bean's name. Pressing OK dismisses the dialog and then passes
 * the selected address string and resolution size to the listener, if one is set.
 */
package com.cyvabex.cloud.jusmeeting.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvonor.funclassroom.R;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.bean.JusLiveAddressBean;
import com.cyvabex.cloud.jusmeeting.bean.JusLiveResolutionBean;

/**
 * 直播参数配置弹窗
 */
public class MeetingLivePrepareDialogFragment extends DialogFragment {
    private static final String THEME_KEY = "THEME_KEY";
    private Spinner mLiveAddressSpinner;
    private Spinner mResolutionSpinner;
    private LayoutInflater mInflater;
    /**
     * This listener is held only in this field and not in the fragment arguments. A fragment the
     * system recreates therefore starts with it null, and OK then only dismisses.
     */
    private OnLivePreparedListener mOnLivePreparedListener;
    private AlertDialog mDialog;

    /**
     * Attaches the listener before the fragment is shown, which setOnLivePreparedListener can also
     * do later.
     */
    public static MeetingLivePrepareDialogFragment newInstance(OnLivePreparedListener onLivePreparedListener) {
        MeetingLivePrepareDialogFragment f = new MeetingLivePrepareDialogFragment();
        f.setOnLivePreparedListener(onLivePreparedListener);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain spinner_address, spinner_resolution and btn_ok, which initViews
        // looks up.
        View view = inflater.inflate(R.layout.dialog_fragment_meeing_live_prepare, null);
        // initViews must run first, because initData sets adapters on the spinner fields that
        // initViews assigns.
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        mLiveAddressSpinner = view.findViewById(R.id.spinner_address);
        mResolutionSpinner = view.findViewById(R.id.spinner_resolution);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener is called
                // while the dialog is already closing.
                dismiss();
                if (mOnLivePreparedListener != null) {
                    // The casts rely on the bean types that initData puts in the spinners. With an
                    // empty bean list there is no selection, and getSelectedItem returns null
                    // here.
                    mOnLivePreparedListener.onPrepared(
                            ((JusLiveAddressBean) (mLiveAddressSpinner.getSelectedItem())).getAddress(),
                            ((JusLiveResolutionBean) (mResolutionSpinner.getSelectedItem())).getSize());
                }
            }
        });

    }

    private void initData() {

        Context context = getActivity();
        // This inflater is shared by the createView methods of both anonymous adapters below.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are built by createView so the spinner shows getName(), where a plain ArrayAdapter
        // would show the bean's toString().
        ArrayAdapter<JusLiveAddressBean> addressAdapter = new ArrayAdapter<JusLiveAddressBean>(
                context, android.R.layout.simple_spinner_dropdown_item, JusMeetingDelegate.getInstance().getLiveAddressBeans()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner uses the compact simple_spinner_item layout, while the open
                // list uses simple_spinner_dropdown_item.
                return createView(position, convertView, parent, android.R.layout.simple_spinner_item);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return createView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
            }

            @NonNull
            private TextView createView(int position, View convertView, ViewGroup parent, int res) {
                TextView text;
                // The cast to TextView holds because both framework layouts have a TextView as
                // their root, for new rows and recycled ones alike.
                if (convertView == null) {
                    text = (TextView) mInflater
                            .inflate(res, parent, false);

                } else {
                    text = (TextView) convertView;
                }
                JusLiveAddressBean addressBean = getItem(position);
                text.setText(addressBean.getName());

                return text;
            }
        };
        mLiveAddressSpinner.setAdapter(addressAdapter);

        // This follows the same pattern for resolution beans. The name is only what the user sees,
        // and onPrepared later receives getSize() of the selected bean.
        ArrayAdapter<JusLiveResolutionBean> resolutionAdapter = new ArrayAdapter<JusLiveResolutionBean>(
                context, android.R.layout.simple_spinner_dropdown_item, JusMeetingDelegate.getInstance().getLiveResolutionBeans()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return createView(position, convertView, parent, android.R.layout.simple_spinner_item);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return createView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
            }

            @NonNull
            private TextView createView(int position, View convertView, ViewGroup parent, int res) {
                TextView text;
                if (convertView == null) {
                    text = (TextView) mInflater
                            .inflate(res, parent, false);

                } else {
                    text = (TextView) convertView;
                }
                JusLiveResolutionBean resolutionBean = getItem(position);
                text.setText(resolutionBean.getName());

                return text;
            }
        };
        mResolutionSpinner.setAdapter(resolutionAdapter);
    }

    public interface OnLivePreparedListener {
        /**
         * 设置完成
         *
         * @param address    直播地址
         * @param resolution 直播分辨率
         */
        void onPrepared(String address, int resolution);
    }

    public void setOnLivePreparedListener(OnLivePreparedListener onLivePreparedListener) {
        mOnLivePreparedListener = onLivePreparedListener;
    }
}
