/*
 * Declares a client API and its builder: newBuilder stores a Context, and build checks it and
 * returns an InstallReferrerClientImpl. Callers pass a state listener to startConnection, and
 * getInstallReferrer can throw RemoteException.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/**
 * Clients are created only through newBuilder(context).build().
 */
public abstract class InstallReferrerClient {

    /**
     * The Builder constructor is private, so outside code reaches a Builder through this method.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(InstallReferrerStateListener listener);

    public abstract boolean isReady();

    public abstract void endConnection();

    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    public final static class Builder {
        private final Context appContext;

        private Builder(Context context) {
            this.appContext = context;
        }

        public InstallReferrerClient build() {
            // A null context is accepted by newBuilder and rejected only here.
            if (appContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            // Each call to build creates a new client that uses the same stored context.
            return new InstallReferrerClientImpl(appContext);
        }
    }
}
