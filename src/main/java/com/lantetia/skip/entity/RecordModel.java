/*
 * Groups one day's EventModel records under that day's year, month and day; the fields are set one
 * by one after construction.
 */
package com.lantetia.skip.entity;

import java.util.List;

/**
 * One day of records: its date and that day's events.
 */
public class RecordModel {

    private int year;
    private int month;
    private int day;
    /**
     * Null until setMlist is called; the list is stored as given, not copied.
     */
    private List<EventModel> mlist;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<EventModel> getMlist() {
        return mlist;
    }

    public void setMlist(List<EventModel> mlist) {
        this.mlist = mlist;
    }
}
