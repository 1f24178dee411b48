/*
 * Describes a competition with an id, a sub-id, a name, a date, start, end and reporting times,
 * and a person in charge. Every field is a String that starts as null and is assigned by its own
 * setter, with no cross-field checks.
 */
package com.lorvarex.teacher.model;

public class Competition {

    private String id;
    /**
     * The sub-id is stored separately from the id, and setting one never changes the other.
     */
    private String subId;
    private String name;
    private String date;
    private String startTime;
    private String endTime;
    /**
     * Holds a single string, so several people in charge can only be represented as one combined
     * piece of text.
     */
    private String incharge;
    private String reportingTime;

    public Competition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIncharge() {
        return incharge;
    }

    public void setIncharge(String incharge) {
        this.incharge = incharge;
    }

    public void setReportingTime(String reportingTime) {
        this.reportingTime = reportingTime;
    }
}
