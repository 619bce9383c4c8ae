/*
 * Plain data record that Gson writes to and reads from preferences as JSON. The calendar page
 * picks records by dateYear, dateMonth and dateDay. The Excel export writes dateTime, dateHour and
 * dateMinute, title, count, time and desc as its columns.
 */
package com.lantetia.skip.entity;

import java.util.UUID;

/**
 * One saved record of an event: the count, the date and time it was made, its duration
 * (hour/minute/sec and the formatted time), the event title and an optional description. Records
 * are stored as a JSON list per event key and found again by ID.
 */
public class EventModel {

    /**
     * Each new instance gets a fresh random UUID string; a record read back from JSON takes the ID
     * stored with it.
     */
    public String ID = UUID.randomUUID().toString();

    private long count;
    /**
     * Moment the record was made; dateMonth is 1-based, since the calendar page compares it with a
     * 1-based selected month.
     */
    private int dateYear;
    private int dateMonth;
    private int dateDay;
    private int dateHour;
    private int dateMinute;
    private int hour;
    private int minute;
    private int sec;
    private String time;
    private String title;
    /**
     * Starts empty rather than null, so a record made without a note still has a text value.
     */
    private String desc = "";
    /**
     * Date text the Excel export puts in its first column; a null here is written as an empty
     * cell.
     */
    private String dateTime;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public int getDateYear() {
        return dateYear;
    }

    public void setDateYear(int dateYear) {
        this.dateYear = dateYear;
    }

    public int getDateMonth() {
        return dateMonth;
    }

    public void setDateMonth(int dateMonth) {
        this.dateMonth = dateMonth;
    }

    public int getDateDay() {
        return dateDay;
    }

    public void setDateDay(int dateDay) {
        this.dateDay = dateDay;
    }

    public int getDateHour() {
        return dateHour;
    }

    public void setDateHour(int dateHour) {
        this.dateHour = dateHour;
    }

    public int getDateMinute() {
        return dateMinute;
    }

    public void setDateMinute(int dateMinute) {
        this.dateMinute = dateMinute;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
