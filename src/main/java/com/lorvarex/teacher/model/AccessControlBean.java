/*
 * Holds an access-control entry's id, name and type as plain strings that are filled in by setters
 * after the no-argument constructor runs, with each field null until set.
 */
package com.lorvarex.teacher.model;

public class AccessControlBean {

    private String id;
    private String name;
    private String type;

    public AccessControlBean() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
