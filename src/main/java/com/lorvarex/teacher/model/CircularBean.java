package com.lorvarex.teacher.model;

public class CircularBean {

    private String id;
    private String title;
    private String categ;
    private String desc;
    private String date;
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
}
