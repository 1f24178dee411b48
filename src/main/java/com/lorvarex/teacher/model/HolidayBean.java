/*
 * Describes a holiday with an id, a name and from and to dates, all stored as strings. The
 * constructor leaves every field null.
 */
package com.lorvarex.teacher.model;

public class HolidayBean {

    private String id;
    private String name;
    /**
     * Dates are kept as text, so nothing checks their format or that fromDate comes before toDate.
     */
    private String fromDate;
    private String toDate;

    public HolidayBean() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
