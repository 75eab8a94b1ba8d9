/*
 * Holds one experience note record: its own id, the user and habit ids, a type code, an int notes
 * value and a time, plus the id, name, head and time of a second user under the steal prefix. Each
 * field is private and has a plain getter and setter with no checks.
 */
package com.dk.qiao1.model;

public class ExpNotes {

    private int id;
    private int userId;
    private int type;
    private int habitId;
    private int notes;
    /**
     * Both timestamps start at 0, so a record that was never given a time reports 0; the setters
     * store any long as given.
     */
    private long time = 0;
    private int stealUserId;
    private String stealUserName;
    private String stealUserHead;
    private long stealTime = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public int getNotes() {
        return notes;
    }

    public void setNotes(int notes) {
        this.notes = notes;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStealUserId() {
        return stealUserId;
    }

    public void setStealUserId(int stealUserId) {
        this.stealUserId = stealUserId;
    }

    public String getStealUserName() {
        return stealUserName;
    }

    public void setStealUserName(String stealUserName) {
        this.stealUserName = stealUserName;
    }

    public String getStealUserHead() {
        return stealUserHead;
    }

    public void setStealUserHead(String stealUserHead) {
        this.stealUserHead = stealUserHead;
    }

    public long getStealTime() {
        return stealTime;
    }

    public void setStealTime(long stealTime) {
        this.stealTime = stealTime;
    }
}
