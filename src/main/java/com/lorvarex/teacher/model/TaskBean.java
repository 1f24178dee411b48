/*
 * Carries one task's id, title, date, time and desc, all as plain strings that are neither parsed
 * nor checked. The id has a setter but no getter, so nothing outside the bean can read it back.
 */
package com.lorvarex.teacher.model;

public class TaskBean {

    private String id;
    private String title;
    private String date;
    private String time;
    private String desc;

    public TaskBean() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
