package com.lantetia.skip;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hysjjwlkj.btsjsapp.R;

/**
 * Unlock offer shown when a trial limit is reached. The model says which limit: 1 the daily record
 * saves, 2 the counter and the events, 3 the export. Confirm dismisses and calls confrim(); cancel
 * only dismisses.
 */
public class PayDialog extends Dialog implements View.OnClickListener {

    public interface Confrim {
        void confrim();
    }

    private final Activity context;
    private final int model;
    private final Confrim confrim;

    public PayDialog(Activity context, int model, Confrim confrim) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.model = model;
        this.confrim = confrim;
    }

    @Override
    public void show() {
        // As in EditDialog, the window exists after super.show(), and then gets its content.
        super.show();
        Window window = getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        TextView tv_content = view.findViewById(R.id.tv_pay_content);
        if (model == 1) {
            tv_content.setText(R.string.pay_tips_record);
        } else if (model == 2) {
            tv_content.setText(R.string.pay_tips_count);
        } else {
            tv_content.setText(R.string.pay_tips_export);
        }
        view.findViewById(R.id.tv_pay_ok).setOnClickListener(this);
        view.findViewById(R.id.tv_pay_cancel).setOnClickListener(this);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        setCanceledOnTouchOutside(false);
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_pay_ok && confrim != null) {
            confrim.confrim();
        }
    }
}
