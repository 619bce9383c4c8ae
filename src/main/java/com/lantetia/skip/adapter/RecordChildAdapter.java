/*
 * Binds EventModel rows of the nested list inside RecordAdapter. Each row shows the hour and
 * minute, a possibly shortened shared event title with the count, and the time. Tapping a row
 * opens RecordAddActivity with two extras, the int 2 and the item's ID. Their keys come from the
 * listener's own decode helper.
 */
package com.lantetia.skip.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.tt.MyApplication;
import com.lantetia.skip.tt.RecordAddActivity;
import com.lantetia.skip.util.StringUtils;

public class RecordChildAdapter extends BaseQuickAdapter<EventModel,BaseViewHolder> {
    public RecordChildAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper,  EventModel item) {
        TextView tv_date = helper.getView(R.id.tv_date);
        TextView tv_info = helper.getView(R.id.tv_info);
        TextView tv_time = helper.getView(R.id.tv_time);
        tv_date.setText( StringUtils.unitFormat(item.getDateHour()) +
                decodeString(0,1,6838) +StringUtils.unitFormat(item.getDateMinute()));
        // Titles longer than five chars are cut to their first four plus a two-char suffix. A
        // seven-char title becomes four chars plus the suffix, while a title of exactly five chars
        // is shown whole.
        tv_info.setText((MyApplication.CurrentEventTitle.length()>5?(MyApplication.CurrentEventTitle.substring(0,4)+decodeString(1,3,4047)):MyApplication.CurrentEventTitle)+decodeString(3,4,5044)+item.getCount()+decodeString(4,6,6081));
        tv_time.setText(item.getTime());
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            // This array and method shadow the outer ones, so decodeString inside onClick reads
            // these six entries: slice 0-4 for the first key and slice 4-6 for the second.
            private static short[] encodedChars = { -25309, -25298, -25305, -25294, -26544, -26531 };
            private String decodeString(int s,int e,int n) {
                char[] buf = new char[e - s];
                for (int i = 0; i < e - s; ++i) {
                    buf[i] = (char) (encodedChars[s +i] ^ n);
                }
                return new String(buf);
            }
            @Override
            public void onClick(View view) {
                // The item captured at bind time supplies the ID, so each listener is tied to the
                // row it was bound with.
                mContext.startActivity(new Intent().putExtra(decodeString(0,4,-25257),2).putExtra(decodeString(4,6,-26599),item.ID).setClass(mContext, RecordAddActivity.class));
            }
        });
    }
    private static short[] encodedChars = { 6796, 4065, 4065, 5012, 6113, 22986 };
    // Each char is stored XOR-ed with a per-call key
    private static String decodeString(int s,int e,int n) {
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) (encodedChars[s +i] ^ n);
        }
        return new String(buf);
    }
}
