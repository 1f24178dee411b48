/*
 * Pairs a class with a section, keeping both the ids and the display names, along with a numeric
 * value. All fields are Strings that are filled by setters after the empty constructor. A field
 * that is never set returns null.
 */
package com.lorvarex.teacher.model;

public class ClassSectionBean {

    private String classId;
    private String sectionId;
    private String className;
    private String sectionName;
    /**
     * Kept as text, so sorting on it as a string puts "10" before "9". A caller that needs numeric
     * order has to parse it first.
     */
    private String numericValue;

    public ClassSectionBean() {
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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getNumericValue() {
        return numericValue;
    }

    public void setNumericValue(String numericValue) {
        this.numericValue = numericValue;
    }
}
