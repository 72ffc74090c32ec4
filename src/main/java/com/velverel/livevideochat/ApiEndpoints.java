package com.velverel.livevideochat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Addresses of the Agora channel API: the base comes from Remote Config "agora_base_url" (ends
 * with "/"), the endpoints are relative to it. deviceId is the ANDROID_ID sent with each request.
 */
public class ApiEndpoints {
    public static String deviceId;
    /**
     * Read once when the class loads. A later Remote Config fetch changes nothing here unless
     * baseUrl is reassigned.
     */
    public static String baseUrl = FirebaseRemoteConfig.getInstance().getString("agora_base_url");
    public static final String configEndpoint = "config";
    public static final String leaveEndpoint = "leave";
    public static final String blockEndpoint = "block";
}
