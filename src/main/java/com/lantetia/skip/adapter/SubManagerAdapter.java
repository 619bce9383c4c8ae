/*
 * Lists EventKeyModel titles, each with an edit icon and a delete icon. Each icon forwards the
 * row's current layout position to the matching method of the Click listener set through setClick.
 */
package com.lantetia.skip.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.entity.EventKeyModel;

public class SubManagerAdapter extends BaseQuickAdapter<EventKeyModel,BaseViewHolder> {
    public SubManagerAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, EventKeyModel item) {
        TextView tv_title = helper.getView(R.id.tv_title);
        ImageView iv_edit = helper.getView(R.id.iv_edit);
        ImageView iv_del = helper.getView(R.id.iv_del);
        tv_title.setText(item.getTitle());
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it follows rows that moved after binding.
                // Without a listener the tap is ignored.
                if(click!=null){
                    click.edit(helper.getLayoutPosition());
                }
            }
        });
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(click!=null){
                    click.del(helper.getLayoutPosition());
                }
            }
        });
    }

    private Click click;

    /**
     * Callers get only a position and look the item up in the adapter's data themselves.
     */
    public interface Click{
        void edit(int position);

        void del(int position);
    }

    public void setClick(Click click) {
        this.click = click;
    }
}
