package com.lorvarex.teacher.model;

/**
 * Describes a support request by its ticket id, the date it was raised, what the issue concerns, a
 * comment, a status, a priority and the date it was closed. Every field is a String that is filled
 * by its setter and returned as-is.
 */
public class RequestBean {

    private String ticketid;
    private String raisedon;
    private String issuewith;
    private String comment;
    /**
     * Status and priority are free text, and no set of allowed values is enforced here.
     */
    private String status;
    private String priority;
    /**
     * The closed-on date stays null until it is set. Nothing ties it to the status value.
     */
    private String closedon;

    public RequestBean() {
    }

    public String getTicketid() {
        return ticketid;
    }

    public void setTicketid(String ticketid) {
        this.ticketid = ticketid;
    }

    public String getRaisedon() {
        return raisedon;
    }

    public void setRaisedon(String raisedon) {
        this.raisedon = raisedon;
    }

    public String getIssuewith() {
        return issuewith;
    }

    public void setIssuewith(String issuewith) {
        this.issuewith = issuewith;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getClosedon() {
        return closedon;
    }

    public void setClosedon(String closedon) {
        this.closedon = closedon;
    }
}
