// Stand-in for XPopup (not served): a popup over a plain Android dialog.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows and dismisses its dialog on the main thread, whichever thread asks. Subclasses build the
 * dialog in createDialog, which runs on the main thread.
 */
public abstract class BasePopupView {

    protected final Context context;
    private final boolean dismissOnBackPressed;
    private final boolean dismissOnTouchOutside;
    protected Dialog dialog;

    protected BasePopupView(Context context, boolean dismissOnBackPressed, boolean dismissOnTouchOutside) {
        this.context = context;
        this.dismissOnBackPressed = dismissOnBackPressed;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    protected abstract Dialog createDialog();

    public BasePopupView show() {
        runOnMain(() -> {
            if (dialog == null) {
                dialog = createDialog();
                dialog.setCancelable(dismissOnBackPressed);
                dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            }
            if (!dialog.isShowing()) {
                dialog.show();
                onShown();
            }
        });
        return this;
    }

    protected void onShown() {
    }

    public void dismiss() {
        runOnMain(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
