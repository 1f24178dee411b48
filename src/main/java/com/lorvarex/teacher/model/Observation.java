package com.lorvarex.teacher.model;

/**
 * Records one observation about a student: the student's name, class and section names and ids,
 * the observation text, its date, the name of the person who added it, and the staff id. Every
 * field is a String that is set independently. Nothing keeps the names consistent with the ids,
 * and unset fields read back as null.
 */
public class Observation {

    private String id;
    private String name;
    /**
     * The class name and class-section text are kept for display alongside classId and sectionId.
     * They are never derived from those ids.
     */
    private String className;
    private String classSection;
    /**
     * This is the observation text itself, stored exactly as given.
     */
    private String observation;
    private String date;
    /**
     * The adder's name and staffId are separate fields, so setting one does not fill in the other.
     */
    private String adderName;
    /**
     * The class, section, student and staff ids are stored as strings.
     */
    private String classId;
    private String sectionId;
    private String studentId;
    private String staffId;

    public Observation() {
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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassSection() {
        return classSection;
    }

    public void setClassSection(String classSection) {
        this.classSection = classSection;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAdderName() {
        return adderName;
    }

    public void setAdderName(String adderName) {
        this.adderName = adderName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }
}
