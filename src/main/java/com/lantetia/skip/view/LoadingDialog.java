/*
 * Keeps one shared, non-cancelable progress dialog with a settable message in a static field.
 * getInstance replaces that field with a new dialog, dismissDialog closes whatever it holds, and
 * show() displays the dialog only while the field is set.
 */
package com.lantetia.skip.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hysjjwlkj.btsjsapp.R;

public class LoadingDialog extends Dialog {

	@SuppressLint("StaticFieldLeak")
	public static LoadingDialog instance=null;

	public static void dismissDialog(){
		if(instance!=null){
			if(instance.isShowing()){
				try {
					instance.dismiss();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				
			}
		}
	}

	public static LoadingDialog getInstance(Context context){
		// Only an old instance that is showing gets dismissed; one that is not showing is simply
		// replaced below.
		if(instance!=null){
			if(instance.isShowing()){
				instance.dismiss();
				instance=null;
			}
		}
		instance=new LoadingDialog(context);
		return instance;
	}
	
	private Context context;
	private View view;
	private TextView tvMessage;

	public LoadingDialog(@NonNull Context context) {
		super(context, R.style.DialogTheme);
		// The title feature has to be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.context = context;
		view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
		tvMessage = view.findViewById(R.id.textview_message);
		setContentView(view);
	}

	@NonNull
    public LoadingDialog setMessage(String message) {
		tvMessage.setText(message);
		return this;
	}

	@Override
	public void show() {
		// Only checks that the static field is non-null, not that it refers to this dialog.
		if(instance!=null&&context!=null) {
			super.show();
		}else{
			instance=null;
		}

	}

}
