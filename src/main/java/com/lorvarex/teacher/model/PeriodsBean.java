/*
 * Describes one timetable period: its number and name, short and full subject names, whether it is
 * allotted, from and to times, an attendance count, a colour code, a type, class, room and
 * other-staff strings, and lists of classes and subjects. The scalar fields are Strings that are
 * stored exactly as set. Unset fields, including both lists, read back as null.
 */
package com.lorvarex.teacher.model;

import java.util.List;

public class PeriodsBean {

    private String id;
    private String periodName;
    /**
     * The period number is text, so "10" sorts before "2" unless the caller parses it.
     */
    private String periodNumber;
    private String subShort;
    /**
     * The short subject name, full subject name and subjectName are three separate fields, and
     * setting one leaves the others unchanged.
     */
    private String subFull;
    private String subjectName;
    /**
     * Stored as a String rather than a boolean, so whatever text the caller uses to mean allotted
     * is kept as-is.
     */
    private String isAllotted;
    /**
     * The from and to times are plain strings with no check on their order.
     */
    private String fromTime;
    private String toTime;
    /**
     * The attendance count is text, so a caller must parse it before doing any arithmetic.
     */
    private String attCount;
    /**
     * The colour code is stored unparsed, so whoever reads it decides its format.
     */
    private String colorCode;
    private String type;
    private String classFull;
    private String roomName;
    private String otherStaff;
    /**
     * Both list setters keep the caller's own list object rather than a copy. Adding to or
     * removing from that list later changes what the getters return.
     */
    private List<String> classList;
    private List<String> subjectList;

    public PeriodsBean() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public String getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(String periodNumber) {
        this.periodNumber = periodNumber;
    }

    public String getSubShort() {
        return subShort;
    }

    public void setSubShort(String subShort) {
        this.subShort = subShort;
    }

    public void setSubFull(String subFull) {
        this.subFull = subFull;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getIsAllotted() {
        return isAllotted;
    }

    public void setIsAllotted(String isAllotted) {
        this.isAllotted = isAllotted;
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

    public String getAttCount() {
        return attCount;
    }

    public void setAttCount(String attCount) {
        this.attCount = attCount;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassFull() {
        return classFull;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getOtherStaff() {
        return otherStaff;
    }

    public void setOtherStaff(String otherStaff) {
        this.otherStaff = otherStaff;
    }

    public List<String> getClassList() {
        return classList;
    }

    public void setClassList(List<String> classList) {
        this.classList = classList;
    }

    public List<String> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<String> subjectList) {
        this.subjectList = subjectList;
    }
}
