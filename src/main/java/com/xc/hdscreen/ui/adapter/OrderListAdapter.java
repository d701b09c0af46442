/*
 * Lists order items, each row showing the item name, one line per plan from the chosen currency
 * list, and a pay button. The currency list is picked at every bind from mIsZH. isActive is fixed
 * at construction, and together with the plans' gift flags it decides whether the button reads as
 * a gift or a buy. The button hands its row index to the pay listener.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.bean.CouldTypeBean;
import com.xc.hdscreen.bean.OrderItem;

import java.util.List;

/**
 * The plan types on sale: name, the plans' prices in CNY (mIsZH) or USD, and a pay button that
 * offers a free trial while the device never had storage (isActive "0") and a plan is a gift.
 * The pay button reports the row's index.
 */
public class OrderListAdapter extends BaseAdapter {
    private Context context;
    private List<OrderItem> datas;
    /**
     * Public and read at each bind, so changing it and then redrawing switches which currency list
     * is shown.
     */
    public boolean mIsZH;
    private String isActive;
    private OnItemPayClickListener onItemPayClickListener;

    public interface OnItemPayClickListener {
        void onItemPayClick(View v, int position);
    }

    public OrderListAdapter(Context context, List<OrderItem> datas, boolean isZH, String isActive) {
        this.context = context;
        this.datas = datas;
        this.mIsZH = isZH;
        this.isActive = isActive;
    }

    public void setOnItemPayClickListener(OnItemPayClickListener listener) {
        onItemPayClickListener = listener;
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
            convertView = View.inflate(context, R.layout.item_order, null);
        }
        OrderItem item = datas.get(position);
        StringBuilder prices = new StringBuilder();
        boolean gift = false;
        for (CouldTypeBean bean : mIsZH ? item.getCouldTypeCNYList() : item.getCouldTypeUSDList()) {
            // A newline goes before every plan but the first, so two plans give two lines of
            // "name: price currency" with no trailing break.
            prices.append(prices.length() > 0 ? "\n" : "").append(bean.getName()).append(": ")
                    .append(bean.getPrice()).append(' ').append(bean.getCurrency());
            // One plan whose canBeGift is "1" is enough to make the whole item giftable.
            gift |= "1".equals(bean.getCanBeGift());
        }
        ((TextView) convertView.findViewById(R.id.order_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.order_prices)).setText(prices);
        TextView pay = (TextView) convertView.findViewById(R.id.order_pay);
        // Both conditions are needed: a giftable item with isActive "1", or a non-giftable one
        // with "0", shows order_buy.
        pay.setText(gift && "0".equals(isActive) ? R.string.order_gift : R.string.order_buy);
        // position is final, so the listener carries the index of the row bound now, not that of
        // an earlier use of a recycled view.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemPayClickListener.onItemPayClick(v, position);
            }
        });
        return convertView;
    }
}
