/*
 * Fills one row of an event list from an EventModel. The row shows an optional description, the
 * hour and minute, a line that joins the shared event title with the count, and the time field.
 * Each fixed label piece comes from decodeString over its own slice of encodedChars.
 */
package com.lantetia.skip.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.tt.MyApplication;
import com.lantetia.skip.util.StringUtils;

public class CalendarRecordAdapter extends BaseQuickAdapter<EventModel,BaseViewHolder> {
    public CalendarRecordAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, EventModel item) {
        TextView tv_date = helper.getView(R.id.tv_date);
        TextView tv_info = helper.getView(R.id.tv_info);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_desc = helper.getView(R.id.desc);
        // An empty description collapses the view with GONE and clears its text. Any other value
        // is shown after a three-char label.
        if (item.getDesc().equals("")){
            tv_desc.setVisibility(View.GONE);
            tv_desc.setText("");
        }else{
            tv_desc.setVisibility(View.VISIBLE);
            tv_desc.setText(decodeString(0,3,356)+item.getDesc());
        }
        // The hour and the minute each pass through StringUtils.unitFormat and are joined by a
        // one-char separator.
        tv_date.setText(StringUtils.unitFormat(item.getDateHour())+decodeString(3,4,8138)+StringUtils.unitFormat(item.getDateMinute()));
        tv_info.setText(MyApplication.CurrentEventTitle+decodeString(4,5,15411)+item.getCount()+decodeString(5,7,15267));
        tv_time.setText(decodeString(7,10,16198)+item.getTime());
    }
    /**
     * Callers split these ten entries into the slices 0-3, 3-4, 4-5, 5-7 and 7-10, and each slice
     * is decoded with a different key.
     */
    private static short[] encodedChars = { 22627, 28044, -386, 8176, 15379, 15235, 30120, 19054, 23216, -16292 };
    // Each char is stored XOR-ed with a per-call key
    private static String decodeString(int s,int e,int n) {
        // The slice runs from s inclusive to e exclusive, so decodeString(3,4,k) yields one char,
        // encodedChars[3] ^ k.
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) (encodedChars[s +i] ^ n);
        }
        return new String(buf);
    }
}
