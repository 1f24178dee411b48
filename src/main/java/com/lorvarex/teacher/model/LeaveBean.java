/*
 * Describes a leave, either as a single application or as a summary of a leave type. It holds id,
 * type, dates, session, message, status and day count, along with total, taken and balance
 * figures, the staff name and a reference number. Every field is a String that is set separately
 * and returned as-is, with null meaning never set.
 */
package com.lorvarex.teacher.model;

public class LeaveBean {

    private String id;
    private String type;
    private String fromDate;
    private String toDate;
    /**
     * The session is free text, so no set of allowed values is enforced here.
     */
    private String session;
    private String message;
    private String status;
    /**
     * The day count is stored as text and is not computed from fromDate and toDate.
     */
    private String noDays;
    /**
     * Total, taken and balance are independent strings, and the balance is not calculated here.
     * For example, with total "12" and taken "5", the balance stays null unless it is set to "7"
     * explicitly.
     */
    private String total;
    private String taken;
    private String balance;
    private String staffName;
    /**
     * The reference number is kept as text, separate from the id.
     */
    private String refNo;

    public LeaveBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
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

    public String getNoDays() {
        return noDays;
    }

    public void setNoDays(String noDays) {
        this.noDays = noDays;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTaken() {
        return taken;
    }

    public void setTaken(String taken) {
        this.taken = taken;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }
}
