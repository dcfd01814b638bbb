/*
 * Wraps a response Bundle and reads the install referrer string and two timestamps in seconds from
 * it by fixed keys.
 */
package com.android.installreferrer.api;

import android.os.Bundle;

public class ReferrerDetails {
    private final Bundle responseBundle;

    public ReferrerDetails(Bundle bundle) {
        this.responseBundle = bundle;
    }

    public String getInstallReferrer() {
        return this.responseBundle.getString("install_referrer");
    }

    public long getReferrerClickTimestampSeconds() {
        // Bundle.getLong returns 0 when the key is absent, so a missing timestamp reads as 0.
        return this.responseBundle.getLong("referrer_click_timestamp_seconds");
    }

    public long getInstallBeginTimestampSeconds() {
        return this.responseBundle.getLong("install_begin_timestamp_seconds");
    }
}
