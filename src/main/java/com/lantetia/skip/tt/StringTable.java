package com.lantetia.skip.tt;

/**
 * The strings that SActivity's start-up switch request uses. The switch address is a setting
 * (system property {@code skip.switch.url}); by default it points at the stand-in switch server
 * on this machine (stubs/switchserver).
 */
public final class StringTable {

    public static final String SWITCH_URL_PROPERTY = "skip.switch.url";
    public static final String DEFAULT_SWITCH_URL = "http://127.0.0.1:8765/switch";

    private StringTable() {
    }

    /** JSON key of the switch's status. */
    public static String getStatusKey() {
        return "status";
    }

    /** JSON key of the link opened when the switch is on. */
    public static String getUrlKey() {
        return "url";
    }

    /** Action of the intent that opens the link. */
    public static String getViewAction() {
        return "android.intent.action.VIEW";
    }

    /** Prefix of the error message for an answer other than 200. */
    public static String getErrorPrefix() {
        return "switch request failed, response code ";
    }

    /** Charset of the answer. */
    public static String getCharset() {
        return "UTF-8";
    }

    /** Address of the switch server. */
    public static String getSwitchUrl() {
        return System.getProperty(SWITCH_URL_PROPERTY, DEFAULT_SWITCH_URL);
    }

    /** Request method. */
    public static String getRequestMethod() {
        return "GET";
    }
}
