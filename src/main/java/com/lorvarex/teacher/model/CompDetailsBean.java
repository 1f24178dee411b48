/*
 * Describes one staff member's competition assignment: the staff name, the competition date, and
 * the start, end and reporting times. Each value is a String that is set separately and returned
 * unchanged.
 */
package com.lorvarex.teacher.model;

public class CompDetailsBean {

    private String staffName;
    private String compDate;
    /**
     * The three time fields are stored as given, so nothing here checks that the start comes
     * before the end or that the reporting time is earlier than either.
     */
    private String startTime;
    private String endTime;
    private String reportTime;

    public CompDetailsBean() {
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getCompDate() {
        return compDate;
    }

    public void setCompDate(String compDate) {
        this.compDate = compDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }
}
