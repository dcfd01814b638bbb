package com.belmevia.install.api;

public interface InstallReferrerStateListener {

    void onSetupFinished();

    /**
     * Called with a response code when setup fails.
     */
    void onSetupError(int responseCode);
}
