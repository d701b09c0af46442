/*
 * Lists time slots as one text row each, start and end joined by " - ", and forwards row taps with
 * their position to an optional listener. setData swaps in a new list and redraws; a null list
 * shows no rows.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.bean.TimeBean;

import java.util.List;

/**
 * The schedule slots of one day, "start - end" a row; a tapped row is reported with its position.
 */
public class TimeListAdapter extends BaseAdapter {
    private final Context mContext;
    private List<TimeBean> datas;
    private OnItemClickListener onItemClickListener;

    public TimeListAdapter(Context context, List<TimeBean> datas) {
        mContext = context;
        this.datas = datas;
    }

    /**
     * Keeps the reference it is given, so later changes to that list show only after another
     * notify.
     */
    public void setData(List<TimeBean> datas) {
        this.datas = datas;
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
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.time_list_item, null);
        }
        TimeBean time = datas.get(position);
        ((TextView) convertView.findViewById(R.id.time_tx)).setText(time.getStartT() + " - " + time.getEndT());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
