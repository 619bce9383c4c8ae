/*
 * Shows a full-width dialog with a title and a text field, and hands the typed text to a Confrim
 * callback when the OK view is tapped. The layout is inflated and its views are wired inside
 * show(), after super.show(), so et_modifyStr and the click handlers exist only once the dialog
 * has been shown; onClick depends on that.
 */
package com.lantetia.skip.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hysjjwlkj.btsjsapp.R;

public class EditDialog extends Dialog implements View.OnClickListener {
	private View view;
	private EditText et_modifyStr;
	private Context context;
	private String title;
	/**
	 * Receives the field's text as a string, which may be empty.
	 */
	public interface Confrim{
        void confrim(String editStr);
	}
	private Confrim confrim;
	public EditDialog(Context context, String title,
			Confrim confrim) {
		super(context);
		this.confrim=confrim;
		this.context = context;
		this.title = title;
	}

	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		// Inflation runs on every show call, so showing the dialog again builds a fresh view and
		// drops any text typed before.
		view = LayoutInflater.from(context).inflate(R.layout.pop_edit, null);
		View tv_close = view.findViewById(R.id.tv_close);
		tv_close.setOnClickListener(this);
		View tv_ok = view.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);
		TextView tv_title = view.findViewById(com.lxj.xpopup.R.id.title);
		tv_title.setText(title);
		et_modifyStr=view.findViewById(R.id.et_modifyStr);
		WindowManager.LayoutParams p = window.getAttributes();
		// Only the width is widened; the height keeps the window's existing value.
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(p);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		window.setContentView(view);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			dismiss();
			break;
		case R.id.tv_ok:
			// The callback runs before dismissal and gets the text exactly as typed, untrimmed.
			confrim.confrim(et_modifyStr.getText().toString());
			dismiss();
			break;
		}
	}

	public void setConfrim(Confrim confrim) {
		this.confrim = confrim;
	}
}
