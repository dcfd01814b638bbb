/*
 * Callback contract reporting either finished setup or a setup error code.
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {

    void onSetupFinished();

    void onSetupError(int responseCode);
}
