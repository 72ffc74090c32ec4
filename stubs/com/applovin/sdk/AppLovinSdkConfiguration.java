// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not served:
// the configuration an initialisation hands back.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
