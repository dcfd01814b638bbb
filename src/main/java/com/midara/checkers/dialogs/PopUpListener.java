/*
 * Callbacks an OkCancelPopUp fires after its ok or abort action has run.
 */
package com.midara.checkers.dialogs;

public interface PopUpListener {
    void onDialogOk();

    void onDialogAbort();
}
