/*
 * Carries one circular: its id, title, category, description and date, plus the reader's
 * acknowledgement status, date and time. Every value is a String that is stored exactly as given,
 * with no parsing or checks. Any field that has not been set yet reads back as null.
 */
package com.lorvarex.teacher.model;

public class CircularBean {

    private String id;
    private String title;
    private String categ;
    private String desc;
    /**
     * The date is kept as whatever text the caller supplies, so this class imposes no format on
     * it.
     */
    private String date;
    /**
     * Status, date and time of acknowledgement are independent, so setting the status does not
     * fill in the date or time. Callers must set all three.
     */
    private String ackStatus;
    private String ackDate;
    private String ackTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCateg() {
        return categ;
    }

    public String getDesc() {
        return desc;
    }

    public String getDate() {
        return date;
    }

    public String getAckStatus() {
        return ackStatus;
    }

    public String getAckDate() {
        return ackDate;
    }

    public String getAckTime() {
        return ackTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCateg(String categ) {
        this.categ = categ;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAckStatus(String ackStatus) {
        this.ackStatus = ackStatus;
    }

    public void setAckDate(String ackDate) {
        this.ackDate = ackDate;
    }

    public void setAckTime(String ackTime) {
        this.ackTime = ackTime;
    }
}
