/*
 * Fills an event row from an EventModel. The row shows an optional labelled description, the hour
 * and minute, the shared event title with the count, and a labelled time field.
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

public class YesRecordAdapter extends BaseQuickAdapter<EventModel,BaseViewHolder> {
    public YesRecordAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, EventModel item) {
        TextView tv_date = helper.getView(R.id.tv_date);
        TextView tv_info = helper.getView(R.id.tv_info);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_desc = helper.getView(R.id.desc);
        // An empty description only hides the view with GONE and leaves its text untouched. A GONE
        // view is neither drawn nor given space.
        if (item.getDesc().equals("")){
            tv_desc.setVisibility(View.GONE);
        }else{
            tv_desc.setVisibility(View.VISIBLE);
            tv_desc.setText(decodeString(0,3,334)+item.getDesc());
        }
        // Labels come from the slices 3-4, 4-5, 5-7 and 7-10 of encodedChars, each with its own
        // key. They sit around the unitFormat hour and minute and around the count.
        tv_date.setText(StringUtils.unitFormat(item.getDateHour())+decodeString(3,4,15316)+StringUtils.unitFormat(item.getDateMinute()));
        tv_info.setText(MyApplication.CurrentEventTitle+decodeString(4,5,976)+item.getCount()+decodeString(5,7,15242));
        tv_time.setText(decodeString(7,10,3949)+item.getTime());
    }
    private static short[] encodedChars = { 22601, 28070, -428, 15342, 1008, 15274, 30081, 31301, 27291, -3977 };
    // Each char is stored XOR-ed with a per-call key
    private static String decodeString(int s,int e,int n) {
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) (encodedChars[s +i] ^ n);
        }
        return new String(buf);
    }
}
