// Stand-in for the Facebook Audience Network: the ad a listener is told about.
package com.facebook.ads;

public interface Ad {
}
