/*
 * Describes one past leave application: its id, applied-on date, from and to dates, message,
 * status, type, leave name, session and number of days. All fields are Strings that are filled by
 * setters and read back unchanged.
 */
package com.lorvarex.teacher.model;

public class LeaveHistoryBean {

    private String id;
    /**
     * The applied-on date is stored separately from the leave period, and neither date is checked
     * against the other.
     */
    private String appliedOn;
    private String fromDate;
    private String toDate;
    private String message;
    private String status;
    /**
     * Type and leaveName are separate fields, so a caller can set one without the other.
     */
    private String type;
    private String leaveName;
    private String session;
    /**
     * The days value is text supplied by the caller. It is not computed from fromDate and toDate.
     */
    private String days;

    public LeaveHistoryBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppliedOn() {
        return appliedOn;
    }

    public void setAppliedOn(String appliedOn) {
        this.appliedOn = appliedOn;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLeaveName() {
        return leaveName;
    }

    public void setLeaveName(String leaveName) {
        this.leaveName = leaveName;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
