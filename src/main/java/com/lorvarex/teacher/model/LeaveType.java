package com.lorvarex.teacher.model;

/**
 * Holds a leave type's id and name as strings, each null until set.
 */
public class LeaveType {

    private String id;
    private String name;

    public LeaveType() {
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
}
