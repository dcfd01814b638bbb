// Plain stand-in for the MoPub SDK's set-up (an ad service, not rebuilt here): it logs the set-up
// with the user's consent to personalised ads and reports it done on the main thread.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {
    public static void initializeSdk(Context context, String adUnitId, boolean canCollectPersonalInformation,
                                     Runnable onInitialized) {
        Log.i("MoPub", "initializeSdk " + adUnitId + ", personalised ads " + canCollectPersonalInformation);
        if (onInitialized != null) {
            new Handler(Looper.getMainLooper()).post(onInitialized);
        }
    }
}
