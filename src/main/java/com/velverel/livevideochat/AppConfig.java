package com.velverel.livevideochat;

/**
 * The Agora call's channel, as the channel API gave it: app id, channel name and token.
 */
public class AppConfig {
    public static String channelName, appId, token;
}
