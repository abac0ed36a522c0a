/*
 * Asks Server.GET_MEETING_ID, by GET, for the Meeting that belongs to one course id.
 */
package com.welvonor.funclassroom.net.publictask;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.Meeting;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.base.NetKeyConstant;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetMeetingIdTask extends BaseTask<Meeting> {

    /**
     * 课程id
     */
    private int course_id;
    public GetMeetingIdTask(ITaskFinishListener taskFinishListener, int course_id) {
        super(HttpRequest.HttpMethod.GET, taskFinishListener, new TypeToken<Meeting>() {
        }.getType());
        this.course_id = course_id;
    }

    @Override
    protected String getUrl() {
        return Server.GET_MEETING_ID;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        // The int is sent as its decimal text, e.g. 57 becomes "57"; zero or negative ids pass
        // through unchecked.
        parasList.add(new AbstractMap.SimpleEntry<>(NetKeyConstant.KEY_COURSE_ID, String.valueOf(course_id)));
        return parasList;
    }
}
