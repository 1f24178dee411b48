/*
 * Pairs a title with an int icon value. Both are fixed by the constructor, because the class has
 * no setters.
 */
package com.lorvarex.teacher.model;

public class HomeBean {

    private String title;
    private int icon;

    public HomeBean(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
