package com.cyvabex.cloud.jusmeeting.ui.interfaces;

import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;

/**
 * Implemented by the host to handle sharing a meeting.
 */
public interface MeetingUiListener {
    /**
     * 分享
     *
     * @param meetingBean 会议信息
     */
    void onShare(MeetingBean meetingBean);
}
