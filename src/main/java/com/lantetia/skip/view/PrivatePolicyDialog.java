/*
 * Shows a dialog that touching outside does not close. Its text mixes plain segments with two
 * tappable spans, and the user's choice is reported through a Click callback. show() first shows
 * the dialog, then inflates the layout, wires both buttons, fills the text in dataInit and sets
 * the view as the window content. All of the text is built by decodeChars from slices of the
 * static encodedChars table. Either button dismisses the dialog before the callback runs.
 */
package com.lantetia.skip.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hysjjwlkj.btsjsapp.R;

public class PrivatePolicyDialog extends AlertDialog {

    /**
     * Assigned only in show, so they are null before the first show.
     */
    private TextView  updata_content, tv_cancel, tv_ok;
    private Context context;
    private Click click;

    /**
     * With this constructor the buttons only dismiss until setClick supplies a callback.
     */
    public PrivatePolicyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PrivatePolicyDialog(Context context, Click click) {
        super(context);
        this.context = context;
        this.click = click;
    }

    public interface Click {
        void ok();

        void cancel();
    }

    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_provate, null);
        updata_content = view.findViewById(R.id.updata_content);
        tv_ok = view.findViewById(R.id.tv_ok);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (click != null) {
                    click.cancel();
                }
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (click != null) {
                    click.ok();
                }
            }
        });
        dataInit();
        setCanceledOnTouchOutside(false);
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void dataInit() {
        // The slices 0–6, 6–12, 12–31, 31–32 and 32–50 tile the whole 50-entry table. The first
        // two are six characters each, which matches the span end of 6 below.
        String string1 = decodeChars(0,6,-5706);
        String string2 = decodeChars(6,12,-6290);
        SpannableString spannableString1 = new SpannableString(string1);
        SpannableString spannableString2 = new SpannableString(string2);
        // Both spans get string1 as content. They differ only in type, 1 or 2, and
        // ShuoMClickableSpan.onClick uses the type to choose which page to open.
        ShuoMClickableSpan span1 = new ShuoMClickableSpan(string1, 1, context);
        ShuoMClickableSpan span2 = new ShuoMClickableSpan(string1, 2, context);
        // The range 0–6 covers the whole six-character string, so the entire segment is tappable.
        spannableString1.setSpan(span1, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(span2, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // setText clears earlier content, so a repeated show rebuilds the same sequence: plain
        // text, span1, plain text, span2, plain text.
        updata_content.setText(decodeChars(12,31,-2363));
        updata_content.append(spannableString1);
        updata_content.append(decodeChars(31,32,-5289));
        updata_content.append(spannableString2);
        updata_content.append(decodeChars(32,50,-5609));
        // Without LinkMovementMethod, taps on the ClickableSpans would never reach their onClick.
        updata_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // XOR-decodes a slice of encodedChars with the given key
    @SuppressWarnings("SameParameterValue")
    private static String decodeChars(int begin, int end, int key){
        // The result has end-begin characters, for example begin 31 and end 32 give one. If end is
        // below begin the array size is negative and the call throws. If end is past 50 the loop
        // goes out of bounds.
        char[] cs = new  char[end-begin];
        for(int i=0;i<end-begin;i++){
            cs[i] = (char)(encodedChars[begin+i]^key);
        }
        return new String(cs);
    }
    private static short[] encodedChars=new short[]{-9796,-25442,-29823,-17671,25112,-9795,-10396,29182,-24913,-32175,-25544,-10395,-24083,-27027,-17990,-31763,31542,-30666,32100,-27723,-24403,-23416,2505,32050,32097,-32294,24768,32062,-22349,-18365,32550,-16421,-25938,-17428,-16869,-29928,-28683,25215,-27859,-30017,-18459,-27432,31762,25068,-16869,-29928,-17537,31487,-29322,-32471};
}
