/*
 * Opens outside screens for the app's social features (FAQ, store listing, share sheet, social
 * page, consent screen) and runs the in-game rate-us flow. shouldShowRateUsPopup decides from
 * static counters and stored stats whether the popup may appear. rateAppPopup shows the popup over
 * the board, and each of its three buttons dismisses it, reports to HbiStatistics and calls one
 * OnRateUsClosedListener method. The counters are static, so they last for the process.
 */
package com.midara.checkers.util;

import app.logging.AppLogger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.midara.checkers.R;
import com.midara.checkers.activities.ConsentActivity;
import com.midara.checkers.analytics.HbiStatistics;

public class SocialUtils {
    /**
     * Once the stored shown count reaches this, shouldShowRateUsPopup marks the app rated instead
     * of offering the popup.
     */
    private static int maxNumberOfRateUsAttempts = 3;
    /**
     * shouldShowRateUsPopup needs strictly more calls than this, so with 1 the second call is the
     * earliest that can return true.
     */
    private static int gamesWonBeforeRateUsShown = 1;
    private static int showAttempts = 0;
    private static boolean rateUsShown = false;

    public static void openFaq(Context context) {
        Intent faq = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.uri_faq)));
        context.startActivity(faq);
    }

    private static String getGooglePlayLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Opens the store app's listing for this package as a separate task that is not kept in
     * history once left. If no app handles the market scheme, the web listing is opened instead.
     */
    public static void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No market app installed, fall back to the web page
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getGooglePlayLink(context))));
        }
    }

    /**
     * Shows the layout full-screen and unfocusable in the window of the activity's board view, so
     * the activity must contain R.id.board. The display event is sent at once, and the caller
     * learns the outcome only through the listener.
     */
    public static void rateAppPopup(final Activity activity,
                                    final OnRateUsClosedListener listener) {
        LayoutInflater layoutInflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.rate_us, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);
        popupWindow.showAtLocation((View) activity.findViewById(R.id.board), Gravity.CENTER, 0, 0);
        popupView.findViewById(R.id.popup_rate_us_good)
                .setOnClickListener(v -> buttonGoodClicked(activity, popupWindow, listener));
        popupView.findViewById(R.id.popup_rate_us_bad)
                .setOnClickListener(v -> buttonBadClicked(popupWindow, listener));
        popupView.findViewById(R.id.popup_rate_us_later)
                .setOnClickListener(v -> buttonLaterClicked(popupWindow, listener));
        HbiStatistics.Events.getSender().rateUsDisplayed();
    }

    /**
     * Records the app as rated even though the user declined, just as the good button does.
     */
    private static void buttonBadClicked(PopupWindow popupWindow, OnRateUsClosedListener listener) {
        popupWindow.dismiss();
        HbiStatistics.Events.getStats().setAppRated();
        HbiStatistics.Events.getSender().rateUsNever();
        listener.onRateUsBad();
    }

    /**
     * Starts the store before dismissing, then records the rating and notifies the listener.
     */
    private static void buttonGoodClicked(Activity activity,
                                          PopupWindow popupWindow,
                                          OnRateUsClosedListener listener) {
        SocialUtils.rateApp(activity);
        popupWindow.dismiss();
        HbiStatistics.Events.getStats().setAppRated();
        HbiStatistics.Events.getSender().rateUsClicked();
        listener.onRateUsGood();
    }

    /**
     * Unlike the other two buttons, leaves the rated flag unset.
     */
    private static void buttonLaterClicked(PopupWindow popupWindow,
                                           OnRateUsClosedListener listener) {
        popupWindow.dismiss();
        HbiStatistics.Events.getSender().rateUsLater();
        listener.onRateUsLater();
    }

    /**
     * Shares invite_text, formatted with the web store link, through a system chooser titled
     * title_share.
     */
    public static void inviteFriends(Context context) {
        String message = context.getString(R.string.invite_text, getGooglePlayLink(context));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        context.startActivity(
                Intent.createChooser(intent, context.getString(R.string.title_share)));
    }

    public static void openFacebookPage(Context context) {
        Uri uri = Uri.parse(context.getString(R.string.uri_facebook_page));
        try {
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" +
                        context.getString(R.string.uri_facebook_page));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public interface OnRateUsClosedListener {
        void onRateUsGood();

        void onRateUsBad();

        void onRateUsLater();
    }

    /**
     * Increments showAttempts on every call, then checks in order: already rated, already returned
     * true this process, stored count at the limit (which also marks the app rated), and too few
     * calls. Example: not rated and count 0, so the first call gives 1, which is not above 1, and
     * returns false. The second gives 2, returns true and sets rateUsShown, so every later call is
     * false.
     */
    public static boolean shouldShowRateUsPopup() {
        boolean isRated = HbiStatistics.Events.isAppRated();
        int count = HbiStatistics.Events.getStats().getRateUsShownCount();
        showAttempts++;
        if (isRated) {
            AppLogger.log("[Rate Us] App already rated");
        } else if (rateUsShown) {
            AppLogger.log("[Rate Us] Already shown");
        } else if (count >= maxNumberOfRateUsAttempts) {
            HbiStatistics.Events.getStats().setAppRated();
            AppLogger.log("[Rate Us] Sessions limit reached");
        } else if (showAttempts > gamesWonBeforeRateUsShown) {
            rateUsShown = true;
            AppLogger.log("[Rate Us] Shown (games won: " + showAttempts + ", show count: " + count + ")");
            return true;
        } else {
            AppLogger.log("[Rate Us] Too few games won");
        }
        return false;
    }

    public static void showGdprConsent(Activity activity) {
        activity.startActivity(new Intent(activity, ConsentActivity.class));
    }

}
