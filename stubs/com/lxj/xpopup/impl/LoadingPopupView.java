// Stand-in for XPopup (not served): the loading popup, a plain progress dialog.
package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {

    private CharSequence title;

    public LoadingPopupView(Context context, boolean dismissOnBackPressed, boolean dismissOnTouchOutside) {
        super(context, dismissOnBackPressed, dismissOnTouchOutside);
    }

    /**
     * Takes effect only before the first show here; XPopup also updates a popup already shown.
     */
    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    protected Dialog createDialog() {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        progress.setMessage(title);
        return progress;
    }
}
