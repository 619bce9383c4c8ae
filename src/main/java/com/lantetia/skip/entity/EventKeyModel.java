package com.lantetia.skip.entity;

/**
 * One event: the preferences key its records are stored under, its title, and whether its tab is
 * selected (1) or not (0).
 */
public class EventKeyModel {

    private String key;
    private String title;
    private int select;

    public EventKeyModel(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }
}
