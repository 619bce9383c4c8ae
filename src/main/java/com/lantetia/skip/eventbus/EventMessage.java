package com.lantetia.skip.eventbus;

/**
 * Message posted through EventBusUtil: its code says what changed (102 events, 103 records).
 */
public class EventMessage<T> {

    private int code;

    public EventMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
