/*
 * Generic confirm dialog. Callers chain the setters to set a title, message, button texts and
 * listener, then call show, after which onAfterShow applies the non-null texts and wires both
 * buttons. A click first runs okAction or abortAction, which dismiss the window by default, and
 * then notifies the listener if one is set. Subclasses in this package can override the actions or
 * the layout while keeping that order.
 */
package com.midara.checkers.dialogs;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.midara.checkers.R;

public class OkCancelPopUp extends PopUp {

    private PopUpListener listener;
    protected String title;
    protected String message;
    protected String okButtonText;
    protected String abortButtonText;

    @Override
    protected void onBeforeShow(Activity activity) {
    }

    @Override
    protected void onAfterShow(Activity activity) {
        Button ok = popupView.findViewById(R.id.popup_ok);
        ok.setOnClickListener(v -> okButtonClicked());
        // A null text keeps whatever text the layout defines for the button.
        if (okButtonText != null) {
            ok.setText(okButtonText);
        }
        Button abort = popupView.findViewById(R.id.popup_abort);
        abort.setOnClickListener(v -> abortButtonClicked());
        if (abortButtonText != null) {
            abort.setText(abortButtonText);
        }
        if (title != null) {
            ((TextView) popupView.findViewById(R.id.popup_title)).setText(title);
        }
        if (message != null) {
            ((TextView) popupView.findViewById(R.id.popup_message)).setText(message);
        }
    }

    /**
     * The setters return this for chaining. They only reach the views if called before show,
     * because onAfterShow reads the fields once.
     */
    public final OkCancelPopUp setListener(PopUpListener listener) {
        this.listener = listener;
        return this;
    }

    public final OkCancelPopUp setTitle(String title) {
        this.title = title;
        return this;
    }

    public final OkCancelPopUp setMessage(String message) {
        this.message = message;
        return this;
    }

    public final OkCancelPopUp setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
        return this;
    }


    public final OkCancelPopUp setAbortButtonText(String abortButtonText) {
        this.abortButtonText = abortButtonText;
        return this;
    }

    /**
     * Uses window, which PopUp.show assigns, so it is only valid once the dialog has been shown.
     */
    void okAction() {
        window.dismiss();
    }

    void abortAction() {
        window.dismiss();
    }

    /**
     * The action runs before the listener, so the listener is called after the window has already
     * been dismissed.
     */
    final void okButtonClicked() {
        okAction();
        if (listener != null) {
            listener.onDialogOk();
        }
    }

    final void abortButtonClicked() {
        abortAction();
        if (listener != null) {
            listener.onDialogAbort();
        }
    }
}
