/*
 * Binds each CalendarModel to one day cell of a month grid. It draws the day number and picks the
 * text colour and background from three flags on the model: whether the day is in the shown month,
 * whether it is today, and whether it is selected. The cell frame is resized on every bind through
 * ViewHelper, and a Del listener can be stored through setDel.
 */
package com.lantetia.skip.adapter;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.entity.CalendarModel;
import com.lantetia.skip.util.ViewHelper;

public class CalendarAdapter extends BaseQuickAdapter<CalendarModel, BaseViewHolder> {
    public CalendarAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CalendarModel item) {
        FrameLayout fl_content = helper.getView(R.id.fl_content);
        TextView date_item = helper.getView(R.id.date_item);
         date_item.setText(item.getDay()+"");
        // The size is reapplied on every bind: 0.131f is passed to ViewHelper for the width and
        // 0.1f for the height, each with the context.
        ViewHelper.setWidth(mContext,fl_content,0.131f);
        ViewHelper.setHeight(mContext,fl_content,0.1f);
        // Only a value of exactly 0 gets the dimmed colour, and any other value counts as the
        // current month.
        if(item.getIsCurMonth()==0){
            date_item.setTextColor(ContextCompat.getColor(mContext,R.color.main_tab_text_n3));
        }else {
            date_item.setTextColor(ContextCompat.getColor(mContext,R.color.main_tab_text_n));
        }
        // Every branch sets a background, because a recycled holder would otherwise keep the last
        // day's one. Selection wins over today, so a selected day looks the same whether or not it
        // is today.
        if(item.getIsToday()==1){
            if(item.getIsselect()==1){
                date_item.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_white_stoke5));
                date_item.setTextColor(ContextCompat.getColor(mContext,R.color.main_bg));
            }else {
                date_item.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_white_radius));
                date_item.setTextColor(ContextCompat.getColor(mContext,R.color.main_white));
            }
        }else {
            if(item.getIsselect()==1){
                date_item.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_white_stoke5));
                date_item.setTextColor(ContextCompat.getColor(mContext,R.color.main_bg));
            }else {
                // The text colour stays as chosen from the month flag above.
                date_item.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_trans));

            }
        }
    }

    private Del del;

    public interface Del{
        void del(int position);
    }

    public void setDel(Del del) {
        this.del = del;
    }
}
