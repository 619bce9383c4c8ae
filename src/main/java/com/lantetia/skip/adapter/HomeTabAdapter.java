/*
 * Shows EventKeyModel items as tiles. A tile whose title matches a fixed decoded value acts as an
 * add tile that opens SubjectAddActivity. Every other tile shows its own title and reports its
 * position to the Click listener. The tile's selected state mirrors the model's select flag.
 */
package com.lantetia.skip.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.entity.EventKeyModel;
import com.lantetia.skip.tt.SubjectAddActivity;
import com.lantetia.skip.util.ViewHelper;

public class HomeTabAdapter extends BaseQuickAdapter<EventKeyModel,BaseViewHolder> {
    public HomeTabAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, EventKeyModel item) {
        FrameLayout fl_content = helper.getView(R.id.fl_content);
        TextView tv_text = helper.getView(R.id.tv_text);
        // Width and height get the same 0.17f factor.
        ViewHelper.setWidth(mContext,fl_content,0.17f);
        ViewHelper.setHeight(mContext,fl_content,0.17f);
        // The first three encodedChars, with one key, give the title to match. Entries 3-4, with
        // another key, give the label shown instead of that title.
        if(item.getTitle().equals(decodeString(0,3,15024))){
            tv_text.setText(decodeString(3,5,6925));
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent().setClass(mContext, SubjectAddActivity.class));
                }
            });
        }else {
            tv_text.setText(item.getTitle());
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not at bind time, so it stays
                    // right after rows move. With no listener set, the tap does nothing.
                    if(click!=null){
                        click.select(helper.getLayoutPosition());
                    }
                }
            });
        }
        // Both branches set the state, because a recycled tile would otherwise keep its last
        // selected state.
        if(item.getSelect()==1){
            fl_content.setSelected(true);
        }else {
            fl_content.setSelected(false);
        }
    }
    private static short[] encodedChars = { 14985, 14985, 14985, 30454, 18861 };
    // Each char is stored XOR-ed with a per-call key
    private static String decodeString(int s,int e,int n) {
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) (encodedChars[s +i] ^ n);
        }
        return new String(buf);
    }

    private Click click;

    public interface Click{
        void select(int position);
    }

    public void setClick(Click click) {
        this.click = click;
    }
}
