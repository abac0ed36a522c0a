/*
 * Server request that changes one profile field by POST to Server.CHANGE_INFO, with the reply
 * parsed as a User. The type passed to the constructor picks whether the nickname or the avatar
 * value is sent, and the other value is ignored.
 */
package com.welvonor.funclassroom.ui.mine.profile.modifynickname;

import com.welvonor.funclassroom.net.Server;
import com.welvonor.funclassroom.databean.User;
import com.welvonor.funclassroom.net.base.BaseTask;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModifyProfileTask extends BaseTask<User> {

    public static final int MODIFY_TYPE_NAME = 0x1001;
    public static final int MODIFY_TYPE_AVATAR = 0x1002;

    private String mNickname;
    private String mAvatar;

    /**
     * This default is always overwritten by the constructor.
     */
    private int mType = MODIFY_TYPE_NAME;

    public ModifyProfileTask(ITaskFinishListener taskFinishListener, String nickname, String avatar, int type) {
        // The anonymous TypeToken subclass keeps the generic User type at runtime so that BaseTask
        // can parse the reply.
        super(HttpRequest.HttpMethod.POST, taskFinishListener, new TypeToken<User>() {
        }.getType());
        mNickname = nickname;
        mAvatar = avatar;
        mType = type;
    }

    @Override
    protected String getUrl() {
        return Server.CHANGE_INFO;
    }

    @Override
    protected List<Map.Entry<String, String>> getParams() {
        List<Map.Entry<String, String>> parasList = new ArrayList<Map.Entry<String, String>>();
        // A type other than the two constants produces an empty parameter list, and the request is
        // sent with no fields.
        if (mType == MODIFY_TYPE_AVATAR) {
            parasList.add(new AbstractMap.SimpleEntry<String, String>("avatar", mAvatar));
        } else if (mType == MODIFY_TYPE_NAME) {
            parasList.add(new AbstractMap.SimpleEntry<String, String>("nickname", mNickname));
        }
        return parasList;
    }
}
