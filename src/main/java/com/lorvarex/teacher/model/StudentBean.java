/*
 * Describes one student for attendance work: id, name, roll and admission numbers, class and
 * section, competition attendance and competition name, an attendance status string, present and
 * half-day flags, and a list of HistoryBean entries. The string fields and the list start as null
 * and both flags start as false, except for compName. Setting one of these fields never changes
 * another.
 */
package com.lorvarex.teacher.model;

import java.util.List;

public class StudentBean {

    private String id;
    private String name;
    /**
     * The roll and admission numbers are strings, so leading zeros such as "007" are kept.
     */
    private String rollNumber;
    private String admissionNo;
    private String classs;
    private String section;
    /**
     * The competition attendance value is text, stored as given and independent of compName.
     */
    private String compAtt;
    // "" rather than null: SMSActivity never sets it and AttendanceAdapter calls getCompName().isEmpty().
    private String compName = "";
    /**
     * The attStatus string and the present and half flags are kept separately. Setting attStatus
     * does not update either flag, and changing a flag does not update attStatus.
     */
    private String attStatus;
    /**
     * This flag defaults to false, so a student whose setter is never called counts as not
     * present.
     */
    private boolean present;
    /**
     * This flag defaults to false and is independent of present, so both flags can be true at the
     * same time.
     */
    private boolean half;
    /**
     * This list is null until it is set. The setter keeps the caller's list object rather than a
     * copy, so later changes to that list show through the getter.
     */
    private List<HistoryBean> historyBeanList;

    public StudentBean() {
    }

    public String getId() {
        return id;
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

    public String getRollNumber() {
        return rollNumber;
    }

    public void setRollNumber(String rollNumber) {
        this.rollNumber = rollNumber;
    }

    public String getAdmissionNo() {
        return admissionNo;
    }

    public void setAdmissionNo(String admissionNo) {
        this.admissionNo = admissionNo;
    }

    public String getClasss() {
        return classs;
    }

    public void setClasss(String classs) {
        this.classs = classs;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getCompAtt() {
        return compAtt;
    }

    public void setCompAtt(String compAtt) {
        this.compAtt = compAtt;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public boolean isHalf() {
        return half;
    }

    public void setHalf(boolean half) {
        this.half = half;
    }

    public List<HistoryBean> getHistoryBeanList() {
        return historyBeanList;
    }

    public void setHistoryBeanList(List<HistoryBean> historyBeanList) {
        this.historyBeanList = historyBeanList;
    }
}
