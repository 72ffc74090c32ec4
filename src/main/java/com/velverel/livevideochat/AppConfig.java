package com.velverel.livevideochat;

/**
 * The Agora channel API's last answer: the channel to join (app id, channel name, token), or a
 * refusal ("success" "0" with message, title, button title and button URL), and the last message.
 */
public class AppConfig {
    public static String channelName, appId, token;
    public static String success, message, title, btnTitle, btnUrl;
}
