package com.lorvarex.teacher.model;

/**
 * Holds a section's id and section name as strings that are set after the empty constructor.
 */
public class MasterSectionBean {

    private String id;
    private String sectionName;

    public MasterSectionBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
