/*
 * Base for full-screen popup dialogs built on PopupWindow. show runs onBeforeShow, inflates the
 * subclass's layout, wraps it in a window that fills the parent, shows it centered, and then calls
 * onAfterShow. Subclasses therefore gather state in the first hook and work with popupView in the
 * second.
 */
package com.midara.checkers.dialogs;

import app.logging.AppLogger;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.midara.checkers.R;

public abstract class PopUp {
    PopupWindow window;
    protected View popupView;
    /**
     * Passed to the PopupWindow constructor, so it must be set before show.
     */
    protected boolean focusable;

    final void setPopupWindow(PopupWindow popupWindow) {
        window = popupWindow;
    }

    int getLayoutId() {
        return R.layout.popup_generic;
    }

    public final void show(Activity activity) {
        onBeforeShow(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // If the subclass layout fails to inflate, the generic layout is used instead, and the
        // subclass hooks still run against it.
        try {
            popupView = inflater.inflate(getLayoutId(), null);
        } catch (Exception e) {
            AppLogger.log("Failed to get layout, showing default");
            e.printStackTrace();
            popupView = inflater.inflate(R.layout.popup_generic, null);
        }
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, focusable);
        setPopupWindow(popupWindow);
        window.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        onAfterShow(activity);
    }

    public final void dismiss() {
        // window stays null until show runs, so dismissing a popup that was never shown does
        // nothing.
        if (window != null) {
            window.dismiss();
        }
    }

    protected abstract void onBeforeShow(Activity activity);

    protected abstract void onAfterShow(Activity activity);
}
