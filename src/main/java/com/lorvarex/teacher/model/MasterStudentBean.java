package com.lorvarex.teacher.model;

/**
 * Describes a student with an id, a name and a roll number, all stored as strings.
 */
public class MasterStudentBean {

    private String id;
    private String name;
    /**
     * The roll number is text, so "007" keeps its leading zeros and sorts as a string rather than
     * as a number.
     */
    private String rollNumber;

    public MasterStudentBean() {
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
}
