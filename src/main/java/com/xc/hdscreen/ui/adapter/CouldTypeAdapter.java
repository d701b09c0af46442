/*
 * Lists purchasable plans in a ListView and forwards taps to a single listener set from outside.
 * getView shows each bean's name, and its price followed by the currency. A tap reports the row's
 * position, which the listener uses to pick the plan.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.bean.CouldTypeBean;

import java.util.List;

/**
 * The plans of one plan type in one currency: name and price. A tap reports the row's index.
 */
public class CouldTypeAdapter extends BaseAdapter {
    private Context context;
    private List<CouldTypeBean> datas;
    /**
     * Must be set before any row is tapped, because onClick calls it without a null check.
     */
    private OnItemTypeClickListener onItemTypeClickListener;

    public interface OnItemTypeClickListener {
        void onItemTypeClick(View view, int item);
    }

    public CouldTypeAdapter(Context context, List<CouldTypeBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setOnItemTypeClickListener(OnItemTypeClickListener listener) {
        onItemTypeClickListener = listener;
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
            convertView = View.inflate(context, R.layout.item_could_type, null);
        }
        CouldTypeBean bean = datas.get(position);
        ((TextView) convertView.findViewById(R.id.type_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.type_price)).setText(bean.getPrice() + " " + bean.getCurrency());
        // Replaced on every bind, so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemTypeClickListener.onItemTypeClick(v, position);
            }
        });
        return convertView;
    }
}
