package com.lorvarex.teacher.model;

/**
 * Holds an elective course's id and its course code as two separate strings, each null until set.
 */
public class ElectiveBean {

    private String courseId;
    private String courseCode;

    public ElectiveBean() {
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }
}
