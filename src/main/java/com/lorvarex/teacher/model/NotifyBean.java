package com.lorvarex.teacher.model;

/**
 * Holds a notification message together with a combined date-time string and separate date and
 * time strings.
 */
public class NotifyBean {

    private String message;
    /**
     * Setting dateTime does not split it into myDate and myTime. Those two fields must be set on
     * their own.
     */
    private String dateTime;
    private String myDate;
    private String myTime;

    public NotifyBean() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMyDate() {
        return myDate;
    }

    public void setMyDate(String myDate) {
        this.myDate = myDate;
    }

    public String getMyTime() {
        return myTime;
    }

    public void setMyTime(String myTime) {
        this.myTime = myTime;
    }
}
