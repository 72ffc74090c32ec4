// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not served:
// mediation provider names.
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
