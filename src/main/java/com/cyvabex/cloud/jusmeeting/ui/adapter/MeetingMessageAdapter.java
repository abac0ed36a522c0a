/*
 * Supplies the rows of a chat message list, choosing one of three row layouts for each message:
 * the local user's own messages, a teacher's messages, and everyone else's. getItemViewType picks
 * the kind. getView inflates that layout only when no recycled row is passed in, then fills the
 * name, the text and a circular avatar through a holder cached in the row's tag. The adapter keeps
 * the caller's list object itself, so the caller should call notifyDataSetChanged after changing
 * it.
 */
package com.cyvabex.cloud.jusmeeting.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;
import com.cyvabex.cloud.jusmeeting.impl.ProfileManager;
import com.cyvabex.cloud.jusmeeting.impl.model.MessageBean;

import java.util.List;

public class MeetingMessageAdapter extends BaseAdapter {

    /**
     * BaseAdapter needs view types in the range 0 to VIEW_TYPE_COUNT - 1, so adding a row kind
     * means raising VIEW_TYPE_COUNT as well.
     */
    private static final int VIEW_ME = 0;
    private static final int VIEW_OTHER = 1;
    private static final int VIEW_TEACHER = 2;
    private static final int VIEW_TYPE_COUNT = 3;

    private List<MessageBean> mMsgList;
    private LayoutInflater mInflater;
    /**
     * These are caller-supplied layout ids, and each layout must contain txt_name, txt_text and
     * iv_head for MessageHolder to find.
     */
    private int mItemMe;
    private int mItemOther;
    private int mItemTeacher;
    private Context mContext;

    public MeetingMessageAdapter(Context context, List<MessageBean> msgList,
                                 int resIdMe, int resIdOther, int resIdTeacher) {
        this.mMsgList = msgList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItemMe = resIdMe;
        this.mItemOther = resIdOther;
        this.mItemTeacher = resIdTeacher;
        // The application context is kept rather than the one passed in, and it is used for string
        // lookups and image loading.
        mContext = context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Ownership is checked before role, so a teacher's own message shows as VIEW_ME on that
        // teacher's device. TextUtils.equals counts two nulls as equal.
        return TextUtils.equals(ProfileManager.getInstance().getUserUri(), mMsgList.get(position).getUserUri()) ? VIEW_ME :
                mMsgList.get(position).isTeacher() ? VIEW_TEACHER : VIEW_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        // Only a null convertView is inflated, and a non-null one is reused as it is, because the
        // list hands back rows of the same view type.
        switch (itemType) {
            case VIEW_ME:
                if (convertView == null) {
                    convertView = mInflater.inflate(mItemMe, null, false);
                }
                break;
            case VIEW_OTHER:
                if (convertView == null) {
                    convertView = mInflater.inflate(mItemOther, null, false);
                }
                break;
            case VIEW_TEACHER:
                if (convertView == null) {
                    convertView = mInflater.inflate(mItemTeacher, null, false);
                }
                break;
            default:
                break;
        }

        // The first bind stores the holder as the view's tag, so later binds of a recycled row
        // skip the findViewById calls.
        MessageHolder messageHolder = MessageHolder.getHolder(convertView);
        MessageBean messageBean = mMsgList.get(position);
        messageHolder.mTextTxt.setText(messageBean.getText());
        ImageLoadHelper.getImageLoader().loadCircleImage(mContext, messageHolder.ivHead, messageBean.getAvatar());

        // The teacher flag only picks the format string, and both formats are given the display
        // name.
        if (messageBean.isTeacher()) {
            messageHolder.mNameTxt.setText(String.format(mContext.getString(R.string.text_teacher),
                    messageBean.getDisplayName()));
        } else {
            messageHolder.mNameTxt.setText(String.format(mContext.getString(R.string.jsm_chat_name),
                    messageBean.getDisplayName()));
        }


        return convertView;
    }

    private static class MessageHolder {
        TextView mNameTxt;
        TextView mTextTxt;
        ImageView ivHead;

        public MessageHolder(View view) {
            mNameTxt = view.findViewById(R.id.txt_name);
            mTextTxt = view.findViewById(R.id.txt_text);
            ivHead = view.findViewById(R.id.iv_head);
            view.setTag(this);
        }

        static MessageHolder getHolder(View itemView) {
            Object tag = itemView.getTag();
            if (tag instanceof MessageHolder) {
                return (MessageHolder) tag;
            }
            return new MessageHolder(itemView);
        }
    }
}
