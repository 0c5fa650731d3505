// Stand-in for the Facebook Audience Network's settings: a(String) names a test device.
package com.facebook.ads;

public class d {
    public static void a(String deviceId) {
    }
}
