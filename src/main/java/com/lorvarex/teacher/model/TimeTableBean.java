/*
 * Describes one timetable day: dayNumber and dayName, which can only be written, and a list of
 * PeriodsBean entries. The setter keeps the caller's list reference and the getter hands back that
 * same list.
 */
package com.lorvarex.teacher.model;

import java.util.List;

public class TimeTableBean {

    private String dayNumber;
    private String dayName;
    private List<PeriodsBean> mPeriodsBeanList;

    public TimeTableBean() {
    }

    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public List<PeriodsBean> getmPeriodsBeanList() {
        return mPeriodsBeanList;
    }

    public void setmPeriodsBeanList(List<PeriodsBean> mPeriodsBeanList) {
        this.mPeriodsBeanList = mPeriodsBeanList;
    }
}
