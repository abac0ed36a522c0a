/*
 * Read-only holder of a course's conference number and room id, both kept as strings.
 */
package com.welvonor.funclassroom.databean;

/**
 * 课程会议号
 */
public class Meeting {
    private String conference_number;
    private String room_id;

    public String getConference_number() {
        return conference_number;
    }

    public String getRoom_id() {
        return room_id;
    }
}
