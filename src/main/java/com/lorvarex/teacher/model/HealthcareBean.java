/*
 * Records one healthcare visit: the student's name and ids, their class and section names and ids,
 * entry and exit times, remarks, and the date the record was added. Every field is a String that
 * is set independently. Nothing keeps the display names consistent with the ids, and unset fields
 * read back as null.
 */
package com.lorvarex.teacher.model;

public class HealthcareBean {

    private String id;
    private String studentName;
    /**
     * Entry and exit times are separate strings. An open visit can have an entry time while
     * exitTime is still null, until its setter is called.
     */
    private String entryTime;
    private String exitTime;
    private String remarks;
    /**
     * The class and section names are kept for display next to the classId and sectionId below.
     * Updating one does not update the other.
     */
    private String className;
    private String section;
    /**
     * The student, section and class ids are stored as strings, so an id such as "007" keeps its
     * leading zeros.
     */
    private String studentId;
    private String sectionId;
    private String classId;
    /**
     * The added date is plain text in whatever format the caller passes in.
     */
    private String addedDate;

    public HealthcareBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }
}
