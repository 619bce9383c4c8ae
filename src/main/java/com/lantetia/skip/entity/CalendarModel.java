package com.lantetia.skip.entity;

/**
 * One cell of the calendar grid: its date, and the flags CalendarAdapter draws from (1 = yes,
 * 0 = no): whether the day belongs to the month shown, is today, is the selected day.
 */
public class CalendarModel {
    private int year;
    private int month;
    private int day;
    private int isCurMonth;
    private int isToday;
    private int isselect;

    public CalendarModel(int year, int month, int day, int isCurMonth, int isToday) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.isCurMonth = isCurMonth;
        this.isToday = isToday;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getIsCurMonth() {
        return isCurMonth;
    }

    public int getIsToday() {
        return isToday;
    }

    public int getIsselect() {
        return isselect;
    }

    public void setIsselect(int isselect) {
        this.isselect = isselect;
    }
}
