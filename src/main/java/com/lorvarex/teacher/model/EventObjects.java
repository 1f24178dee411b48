/*
 * Describes a calendar event with a from date, a to date, a category, a message and an
 * applicability string. The dates are java.util.Date objects, while the other fields are plain
 * Strings.
 */
package com.lorvarex.teacher.model;

import java.util.Date;

public class EventObjects {

    /**
     * The setters store the caller's Date reference and the getters return that same reference.
     * Because Date is mutable, changing that object later changes this event too.
     */
    private Date fromDate;
    /**
     * Nothing checks that toDate falls on or after fromDate.
     */
    private Date toDate;
    private String categ;
    private String message;
    private String applicable;

    public EventObjects() {
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public String getCateg() {
        return categ;
    }

    public void setCateg(String categ) {
        this.categ = categ;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getApplicable() {
        return applicable;
    }

    public void setApplicable(String applicable) {
        this.applicable = applicable;
    }
}
