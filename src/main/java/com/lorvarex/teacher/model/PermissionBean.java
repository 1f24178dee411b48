package com.lorvarex.teacher.model;

/**
 * Describes a permission request with an id, a reference number, a date, from and to times, a
 * message, a status and a staff name. Each field is a String that is set independently and
 * returned unchanged.
 */
public class PermissionBean {

    private String id;
    /**
     * The reference number is separate from the id, and neither one is generated here.
     */
    private String refNo;
    /**
     * The date and the two times are plain strings, so no ordering between fromTime and toTime is
     * enforced.
     */
    private String date;
    private String fromTime;
    private String toTime;
    private String message;
    /**
     * The status is free text, so no fixed set of values is checked.
     */
    private String status;
    private String staffName;

    public PermissionBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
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

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
}
