/*
 * Sends analytics events through an HAController built from the project and SKU string resources,
 * allowing sensitive data only when the GDPR flag passed in is true. The static initialize loads
 * the native wrapper library and hands the Activity to HAInterface. tryGetGaid fetches the
 * advertising ID on an I/O thread and stores it in HbiStatistics on the main thread. Each logEvent
 * overload fills one reusable map with the st1 to st3, name and value keys plus extra params,
 * sends it, then clears it, so calls on one instance must not overlap.
 */
package com.talmetec.hbi;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.midara.checkers.R;
import com.midara.checkers.analytics.HbiStatistics;
import com.midara.hbilib.HAInterface;

import midara.analytics.HAController;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.logging.AppLogger;

public class HbiAnalytics {
    private final String st1key = "st1";
    private final String st2key = "st2";
    private final String st3key = "st3";
    private final String nameKey = "name";
    private final String valueKey = "value";

    HAController controller;
    /**
     * LinkedHashMap keeps insertion order, so the fixed keys come first, and a param with the same
     * key overwrites the value but keeps that key's position.
     */
    Map<String, Object> eventParams;

    public HbiAnalytics(Context context, boolean gdprAccepted) {
        String project = context.getString(R.string.hbi_project);
        String sku = context.getString(R.string.hbi_sku);

        controller = new HAController(project, sku, false);

        controller.allowSendSensitiveData(gdprAccepted);

        AppLogger.log("[HBI] Debug mode: %s", false);
        AppLogger.log("[HBI] User id: %s", controller.getUserId());
        AppLogger.log("[HBI] GDPR accepted: %s", gdprAccepted);

        eventParams = new LinkedHashMap<>();
    }

    public static void initialize(Activity activity) {
        System.loadLibrary("hbi-wrapper-native");
        HAInterface.Initialize(activity);
    }

    public static void tryGetGaid(Context context) {
        // A one-element array lets the lambda store the ID for the subscriber, since captured
        // locals must be effectively final.
        final String[] gaid = new String[1];
        Single.fromCallable(() -> {
            String msg = "";
            try {
                gaid[0] = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                AppLogger.log("GAID retrieved: %s", gaid[0]);
                return true;
            }
            catch (IOException e) {
                msg = "GAID IOException";
            }
            catch (IllegalStateException e) {
                msg = "GAID IllegalStateEception";
            }
            catch (GooglePlayServicesNotAvailableException e) {
                msg = "GAID GooglePlayServicesNotAvailableException";
            }
            catch (GooglePlayServicesRepairableException e) {
                msg = "GAID GooglePlayServicesRepairableException";
            }

            // Reached only after a caught failure, leaving gaid[0] null.
            AppLogger.log(msg);
            return false;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(throwable -> { AppLogger.log("RxERROR");})
        .subscribe(res -> {
            // Runs for both true and false results, so a failed lookup sets the GAID to null.
            HbiStatistics.Events.getStats().setGaid(gaid[0]);
            AppLogger.log("GAID set to %s", gaid[0]);
        });
    }

    public void logEvent(Object st1, Object st2, Object st3, String name, Object value, Map<String, Object> params) {
        this.eventParams.put(st1key, st1);
        // st2 and st3 are left out entirely when null, while st1, name and value are put even when
        // null.
        if (st2 != null)
            this.eventParams.put(st2key, st2);
        if (st3 != null)
            this.eventParams.put(st3key, st3);
        this.eventParams.put(nameKey, name);
        this.eventParams.put(valueKey, value);

        // params must be non-null; putAll throws a NullPointerException on null before sendEvent
        // is reached.
        this.eventParams.putAll(params);
        this.controller.sendEvent(this.eventParams);

        // The shared map is reused for the next event
        this.eventParams.clear();
    }

    public void logEvent(Object st1, Object st2, String name, Object value, Map<String, Object> params) {
        // Passing null for st3 means no st3 key is sent.
        logEvent(st1, st2, null, name, value, params);
    }

    public void logEvent(Object st1, String name, Object value, Map<String, Object> params) {
        // Neither st2 nor st3 is sent from this overload.
        logEvent(st1, null, null, name, value, params);
    }
}
