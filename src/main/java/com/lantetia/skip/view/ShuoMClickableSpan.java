/*
 * A clickable text span drawn in the main_bg colour. When tapped, it opens WebViewActivity2 with
 * one string extra whose value depends on type. The extra's key and both of its possible values
 * are rebuilt by decodeChars from this class's own static encodedChars table.
 */
package com.lantetia.skip.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.tt.WebViewActivity2;

public class ShuoMClickableSpan extends ClickableSpan {
    String content;
    Context context;
    /**
     * A type of 1 picks the first value; any other number picks the second.
     */
    private int type = 1;

    public ShuoMClickableSpan(String content, int type, Context context) {

        this.content = content;
        this.context = context;
        this.type=type;

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // 设置颜色
        ds.setColor(ContextCompat.getColor(context, R.color.main_bg));
    }

    //单击事件
    @Override
    public void onClick(@NonNull View widget) {
        // The slices are 0–3 for the key, 3–46 for the first value and 46–76 for the second,
        // covering all 76 table entries.
        String intentKey = decodeChars(0,3,-31308);
        if (type == 1) {
            Intent intent = new Intent(context, WebViewActivity2.class);
            intent.putExtra(intentKey, decodeChars(3,46,-25179));
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebViewActivity2.class);
            intent.putExtra(intentKey, decodeChars(46,76,-31015));
            context.startActivity(intent);
        }
    }

    // XOR-decodes a slice of encodedChars with the given key
    private static String decodeChars(int begin, int end, int key){
        // This is the same per-entry scheme as in PrivatePolicyDialog but with its own table. A
        // slice outside 0–76 throws.
        char[] cs = new  char[end-begin];
        for(int i=0;i<end-begin;i++){
            cs[i] = (char)(encodedChars[begin+i]^key);
        }
        return new String(cs);
    }
    private static short[] encodedChars=new short[]{-31295,-31290,-31272,-25149,-25140,-25143,-25152,-25185,-25206,-25206,-25206,-25148,-25141,-25151,-25129,-25142,-25140,-25151,-25094,-25148,-25130,-25130,-25152,-25135,-25206,-25134,-25152,-25145,-25131,-25148,-25150,-25152,-25206,-25131,-25129,-25142,-25135,-25142,-25146,-25142,-25143,-25205,-25139,-25135,-25144,-25143,-31055,-31059,-31059,-31063,-31005,-30986,-30986,-31055,-31072,-31053,-31053,-31058,-31051,-30985,-31059,-31050,-31063,-30986,-31063,-31061,-31056,-31057,-31048,-31046,-31072,-30985,-31055,-31059,-31052,-31051};

}
