/*
 * Holds a subject's id and its subject text as plain strings, filled through the empty constructor
 * and setters.
 */
package com.lorvarex.teacher.model;

public class SubjectBean {

    private String id;
    private String subject;

    public SubjectBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
