/*
 * Lists disk entries, showing the available and total capacity of each as text produced by
 * `DateToWeekUtil.getPrintSize`. A tap on a row's format view reports that view and the row's
 * position to the registered `OnItemClickListener`. `setData` swaps in a new list and redraws, and
 * a null list gives zero rows.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.bean.DiskInfoBean;
import com.xc.hdscreen.utils.DateToWeekUtil;

import java.util.List;

public class DiskInfoAdapter extends BaseAdapter {
    private List<DiskInfoBean> datas;

    private Context mContext;
    /**
     * Called without a null check, so it must be set through `setOnItemClickListener` before any
     * format view can be tapped.
     */
    private OnItemClickListener onItemClickListener;

    public DiskInfoAdapter(Context context, List<DiskInfoBean> datas) {
        mContext = context;
        this.datas = datas;
    }

    /**
     * Replaces the list reference rather than copying it, then asks the list view to rebind every
     * visible row.
     */
    public void setData(List<DiskInfoBean> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.disk_adapter_item_layout, null);
            viewHolder.avlCap = (TextView) convertView.findViewById(R.id.avl_cap);
            viewHolder.totalCap = (TextView) convertView.findViewById(R.id.total_cap);
            viewHolder.format = (TextView) convertView.findViewById(R.id.format);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Stores the position on each bind so a recycled row reports its current index when
        // tapped.
        viewHolder.format.setTag(position);

        String avlCap = DateToWeekUtil.getPrintSize(datas.get(position).getDiskAvlCap());
        String totalCap = DateToWeekUtil.getPrintSize(datas.get(position).getDiskTotalCap());
        viewHolder.avlCap.setText(avlCap);
        viewHolder.totalCap.setText(totalCap);
        // The listener is set again on each bind; it reads the index from the tag rather than from
        // the captured `position`.
        viewHolder.format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                onItemClickListener.onItemClick(v, position);
            }
        });

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches the three text views in the row's tag so they are looked up only when the row is
     * inflated.
     */
    private class ViewHolder {
        TextView avlCap;
        TextView totalCap;
        TextView format;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
