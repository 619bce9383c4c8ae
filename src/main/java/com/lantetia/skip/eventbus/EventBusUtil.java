/*
 * Wraps the default EventBus so register and unregister may be called repeatedly; the isRegistered
 * checks turn a repeated call into nothing.
 */
package com.lantetia.skip.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers with the default EventBus and posts EventMessages to them.
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        // EventBus throws when a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(EventMessage event) {
        EventBus.getDefault().post(event);
    }
}
