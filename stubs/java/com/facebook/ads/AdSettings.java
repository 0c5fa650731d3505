// Stand-in for the Facebook Audience Network's settings: addTestDevice(String) names a test device.
package com.facebook.ads;

public class AdSettings {
    /**
     * Ignores the id here, whereas the Audience Network's AdSettings records it as a test device.
     */
    public static void addTestDevice(String deviceId) {
    }
}
