/*
 * Holds one entry of an attendance-style history: who made the update, the session, status, type,
 * entry and exit times, and a time value. Each field is a String that is set on its own and
 * returned unchanged. A StudentBean keeps a list of these.
 */
package com.lorvarex.teacher.model;

public class HistoryBean {

    private String updatedBy;
    private String session;
    private String status;
    private String type;
    /**
     * The entry, exit and general time strings are independent of each other, and none of them is
     * derived from another.
     */
    private String entryTime;
    private String exitTime;
    private String time;

    public HistoryBean() {
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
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

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public String getExitTime() {
        return exitTime;
    }

    public void setExitTime(String exitTime) {
        this.exitTime = exitTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
