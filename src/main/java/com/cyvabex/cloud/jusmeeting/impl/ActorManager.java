/*
 * Holds meeting membership in one eagerly created singleton: the ordered member list, a separate
 * invited list, the local user's own entry with its list position, and an optional inviter for a
 * private meeting. indexOf, contains, update and remove compare entries with MeetingActor.equals,
 * while findActor matches by user URI and falls back to the inviter. initSelf must run before
 * isSelf, which reads the entry at the stored position. clear empties both lists and the inviter
 * but leaves self and selfPosition as they were.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.text.TextUtils;

import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.ui.config.CustomerConfig;
import com.cyvabex.cloud.jusmeeting.ui.config.ICustomer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用来管理实体列表
 */

public class ActorManager {
    private static ActorManager ourInstance = new ActorManager();

    public static ActorManager getInstance() {
        return ourInstance;
    }

    private ActorManager() {

    }

    private int getMaxActorCount(){
        return MAX_ACTOR_COUNT;
    }

    /**
     * 保存邀请列表
     */
    private ArrayList<MeetingActor> invitingMeetingActors = new ArrayList<>(MAX_ACTOR_COUNT);

    /**
     * Only the first 16 entries of memberUris are looked at, and empty URIs and entries whose
     * isSelf is true are skipped. New entries are appended without clearing or de-duplicating, so
     * passing the same array twice lists each member twice.
     */
    public void setInvitingActors(String[] memberUris){
        if(memberUris != null){
            for (int i = 0; i < getMaxActorCount(); i++) {
                if (i < memberUris.length) {
                    String memberUri = memberUris[i];
                    if (!TextUtils.isEmpty(memberUri)) {
                        MeetingActor meetingActor = new MeetingActor();
                        meetingActor.setUserUri(memberUri);
                        if(!meetingActor.isSelf()) {
                            invitingMeetingActors.add(meetingActor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so callers' changes alter the manager's state.
     */
    public ArrayList<MeetingActor> getActors() {
        return meetingActors;
    }

    public boolean contains(MeetingActor meetingActor) {
        return meetingActors.contains(meetingActor);
    }

    /**
     * 在成员列表中找到相同actor并更新
     * @return MeetingActor
     */
    public MeetingActor update(MeetingActor actor) {
        if (actor == null) {
            return null;
        }
        // The stored instance that equals the argument is updated in place and returned, so
        // references to it held elsewhere see the new values.
        int index = meetingActors.indexOf(actor);
        if (index != -1) {
            MeetingActor meetingActor = meetingActors.get(index);
            meetingActor.setStates(actor.getStates());
            meetingActor.setDisplayName(actor.getDisplayName());
            meetingActor.setUserUri(actor.getUserUri());
            meetingActor.setRoles(actor.getRoles());
            return meetingActor;
        }else{
            // An actor not already in the list throws instead of being added, so callers must add
            // it first.
            throw new RuntimeException("不应该为-1");
        }
    }

    /**
     * 在成员列表中添加实体
     */
    public void add(MeetingActor meetingActor) {
        if (meetingActor == null || TextUtils.isEmpty(meetingActor.getUserUri()))
            throw new RuntimeException("actor or uri should not be null");
        meetingActors.add(meetingActor);
    }

    /**
     * 判断是否是自己
     */
    public boolean isSelf(MeetingActor meetingActor) {
        // Throws IndexOutOfBoundsException when nothing sits at selfPosition, for example before
        // initSelf or after clear empties the list.
        return meetingActors.get(selfPosition).equals(meetingActor);
    }

    /**
     * 	actor在成员列表中的位置
     * @return 如果没有返回-1
     */
    public int indexOf(MeetingActor meetingActor){
        return meetingActors.indexOf(meetingActor);
    }

    public MeetingActor getSelf() {
        return self;
    }

    /**
     * 从成员列表中删除成员
     * @return 是否删除成功
     */
    public boolean remove(MeetingActor meetingActor) {
        return meetingActors.remove(meetingActor);
    }

    /**
     * 清理所有数据
     */
    public void clear() {
        meetingActors.clear();
        invitingMeetingActors.clear();
        delivery = null;
    }

    /**
     * 获取焦点用户
     * @return MeetingActor
     */
    public MeetingActor getFocusActor() {
        // The first member flagged as focus, in list order, wins; with none flagged, self is
        // returned, which is null before initSelf.
        for (MeetingActor meetingActor : meetingActors) {
            if (meetingActor.isFocus())
                return meetingActor;
        }
        return getSelf();
    }

    /**
     * 获取成员uris
     * @return 成员uri数组
     */
    public String[] getActorUris() {
        String[] uris = new String[meetingActors.size()];
        for (int i = 0; i < meetingActors.size(); i++) {
            uris[i] = meetingActors.get(i).getUserUri();
        }
        return uris;
    }

    public MeetingActor getScreenSharingActor() {
        for (MeetingActor actor : meetingActors) {
            if (actor.isScreenSharing()) {
                return actor;
            }
        }
        return null;
    }

    public MeetingActor initSelf(int selfPosition) {
        // When selfPosition is past the end, one blank placeholder is appended: with size 0 and
        // position 1, the placeholder makes add(1, self) valid. Only one placeholder is added, so
        // a gap of two (size 0, position 2) still makes the insert below throw.
        if(selfPosition != 0 && meetingActors.size()<selfPosition){
            meetingActors.add(new MeetingActor());
        }

        self = new MeetingActor();
        self.setUserUri(ProfileManager.getInstance().getUserUri());
        self.setIsFocus(true);

        meetingActors.add(selfPosition,self);

        self.setIsFocus(true);
        // The initial state depends on the configured customer: 12 for QU_KE_TANG, 15 for every
        // other customer.
        switch (CustomerConfig.getCurrentCustomer()){
            case ICustomer.QU_KE_TANG:
                self.setStates(12);
                break;
            default:
                self.setStates(15);
                break;
        }

        // A later insert before this index through add(position, actor) shifts self in the list
        // without updating this field.
        this.selfPosition = selfPosition;
        return getSelf();
    }

    private static final int MAX_ACTOR_COUNT = 16;

    private MeetingActor self;

    /**
     * Initial capacity only; add never enforces MAX_ACTOR_COUNT on this list.
     */
    private ArrayList<MeetingActor> meetingActors = new ArrayList<>(MAX_ACTOR_COUNT);

    public List<MeetingActor> getInvitingActors(){
        return invitingMeetingActors;
    }

    public String[] getInvitingUris(){
        String[] uris = new String[invitingMeetingActors.size()];
        for (int i = 0; i < invitingMeetingActors.size(); i++) {
            uris[i] = invitingMeetingActors.get(i).getUserUri();
        }
        return uris;
    }

    public MeetingActor findActor(String userUri){
        for (MeetingActor actor : meetingActors) {
            // Null entries are skipped and the first URI match wins. A null userUri matches an
            // actor whose URI is also null, since TextUtils.equals treats two nulls as equal. The
            // inviter is checked only when no member matches.
            if(actor != null && TextUtils.equals(actor.getUserUri(),userUri)){
                return actor;
            }
        }
        if(delivery != null && TextUtils.equals(delivery.getUserUri(),userUri)){
            return delivery;
        }
        return null;
    }

    public void add(int position, MeetingActor actor) {
        meetingActors.add(position,actor);
    }

    private int selfPosition;

    public int getSelfPosition() {
        return selfPosition;
    }

    /**
     * 私有会议的邀请者
     */
    private MeetingActor delivery;
    public void setDeliveryActor(MeetingActor actor){
        this.delivery = actor;
    }

    public MeetingActor getDeliveryActor(){
        return this.delivery;
    }
}
