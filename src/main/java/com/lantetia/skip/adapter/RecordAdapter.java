/*
 * Draws a timeline of RecordModel entries, one per row. Each row has a month label, a day label, a
 * dot with connecting lines, and a nested list of its events shown through RecordChildAdapter.
 * Whether the month label shows depends on the previous entry in getData(), so rows that share a
 * year and month show it only once. This grouping works only when the data keeps such entries next
 * to each other.
 */
package com.lantetia.skip.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.entity.RecordModel;
import com.lantetia.skip.util.StringUtils;

public class RecordAdapter extends BaseQuickAdapter<RecordModel,BaseViewHolder> {
    public RecordAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordModel item) {
        TextView tv_month = helper.getView(R.id.tv_month);
        TextView tv_day = helper.getView(R.id.tv_day);
        TextView top_line = helper.getView(R.id.line_top);
        ImageView iv_dot = helper.getView(R.id.iv_dot);
        TextView bottom_line = helper.getView(R.id.line_bottom);
        RecyclerView recyclerView = helper.getView(R.id.rlv_content);
        // The same params object is edited and set back in every branch, so each branch must set
        // topMargin to undo a value left by a recycled row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_day.getLayoutParams();
        // The first row starts the line with no top connector and a blue dot. Every later row
        // shows the top connector and a grey dot.
        if(helper.getLayoutPosition()==0){
            tv_month.setVisibility(View.VISIBLE);
            params.topMargin=0;
            tv_day.setLayoutParams(params);
            top_line.setVisibility(View.INVISIBLE);
            iv_dot.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.dot_blue));
        }else {
            // Same year and month as the previous entry: hide the month label and pull the day up
            if(item.getYear()==getData().get(helper.getLayoutPosition()-1).getYear()&&item.getMonth()==getData().get(helper.getLayoutPosition()-1).getMonth()){
                tv_month.setVisibility(View.INVISIBLE);
                // LayoutParams margins are in pixels, so -33 pulls the day a fixed distance up
                // into the hidden month label's space. Example: entries for the 3rd and the 9th of
                // one month give the second row a hidden label and this margin. A following entry
                // in the next month shows its label again with margin 0.
                params.topMargin=-33;
                tv_day.setLayoutParams(params);
            }else {
                tv_month.setVisibility(View.VISIBLE);
                params.topMargin=0;
                tv_day.setLayoutParams(params);
            }
            top_line.setVisibility(View.VISIBLE);
            iv_dot.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.dot_grey));
        }
        // Month and day each get a one-char suffix, taken from slice 0-1 and slice 1-2 with
        // separate keys.
        tv_month.setText(StringUtils.unitFormat( item.getMonth())+decodeString(0,1,1693));
        tv_day.setText(StringUtils.unitFormat( item.getDay())+decodeString(1,2,8035));

        // A new layout manager and child adapter are built on every bind and filled with the
        // entry's mlist.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        RecordChildAdapter adapter = new RecordChildAdapter(R.layout.item_calendar_record);
        adapter.addData(item.getMlist());
        recyclerView.setAdapter(adapter);
    }
    private static short[] encodedChars = { 24981, 31366 };
    // Each char is stored XOR-ed with a per-call key
    private static String decodeString(int s,int e,int n) {
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) (encodedChars[s +i] ^ n);
        }
        return new String(buf);
    }
}
