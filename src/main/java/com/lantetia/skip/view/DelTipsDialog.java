/*
 * A confirmation dialog: onCreate builds the view from dialog_del_tips, sets the message text only
 * when one was given, and stretches the window to full width on a transparent background; onClick
 * serves both buttons and always dismisses.
 */
package com.lantetia.skip.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hysjjwlkj.btsjsapp.R;

/**
 * Asks before deleting. Without a message it shows the layout's own question; the delete button
 * calls confrim() and closes, cancel only closes.
 */
public class DelTipsDialog extends Dialog implements View.OnClickListener {
    private String msg;
    private Confrim confrim;

    public interface Confrim {
        void confrim();
    }

    public DelTipsDialog(Context context, Confrim confrim) {
        this(context, null, confrim);
    }

    public DelTipsDialog(Context context, String msg, Confrim confrim) {
        super(context);
        this.msg = msg;
        this.confrim = confrim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_del_tips);
        if (msg != null) {
            ((TextView) findViewById(R.id.tv_msg)).setText(msg);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        // Removes the default dialog frame so only the layout's own background shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        // With a null callback the ok button just closes, like cancel.
        if (v.getId() == R.id.tv_ok && confrim != null) {
            confrim.confrim();
        }
        dismiss();
    }
}
