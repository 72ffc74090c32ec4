package com.velverel.livevideochat;

/**
 * Pref keys and values of the older splash's TURN settings, and the Agora call's result flag.
 */
public class AppConstants {
    public static final String CREDENTIAL_KEY = "credential";
    public static final String TURN_SERVER_KEY = "turn_server";
    /**
     * The TURN values start null and resultPending starts false until they are assigned.
     */
    public static String turnUsername, turnPassword, turnServer;
    public static boolean resultPending;
}
