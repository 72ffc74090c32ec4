package com.velverel.livevideochat;

/**
 * The channel the Agora channel API gave to join: app id, channel name and token. A refusal goes to
 * appstate.PendingCallState, which the main screen shows.
 */
public class AppConfig {
    /**
     * All three start null and hold only the latest channel.
     */
    public static String channelName, appId, token;
}
