package com.lorvarex.teacher.model;

/**
 * Describes a class with an id, a class name and a class group, all stored as strings that start
 * out null.
 */
public class MasterClassBean {

    private String id;
    private String className;
    /**
     * The group is free text and is not linked to the id or the name.
     */
    private String classGroup;

    public MasterClassBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassGroup() {
        return classGroup;
    }

    public void setClassGroup(String classGroup) {
        this.classGroup = classGroup;
    }
}
