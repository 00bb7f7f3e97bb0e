// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics, an outside service): keeps what it
// is given locally and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    /** The screen name set last; null until one is set. */
    public String screenName;
    /** The hit sent last; null until one is sent. */
    public Map<String, String> lastHit;

    public Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        lastHit = hit;
    }
}
