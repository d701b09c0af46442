/*
 * Wrap-content popup that lists strings, channels or dates, in a vertical RecyclerView and reports
 * the position of a tapped row to a ChannelItemClickListener. The inner ChannelAdapter reads the
 * outer mDatas, ctx and listener fields when it binds and is clicked. Because of that, the
 * listener may be set or replaced any time before a row is tapped, as long as one is set by then.
 * Tapping the root view dismisses the popup; tapping a row does not dismiss it by itself.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ru.carcam.R;

import java.util.List;

/**
 * 通道或者日期选择弹出框
 *
 */
public class DeviceChannelOrDatePop extends PopupWindow {
    private static final String TAG = DeviceChannelOrDatePop.class.getSimpleName();
    /**
     * Held by reference and read at bind time; null shows an empty list.
     */
    private List<String> mDatas;
    private RecyclerView mChannelRecycle;
    private Context ctx;
    public DeviceChannelOrDatePop(Activity context, List<String> datas){
        super(context);
        ctx = context;
        this.mDatas = datas;
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.device_channel_choose_layout, null);
        mChannelRecycle = mView.findViewById(R.id.channel_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx,LinearLayoutManager.VERTICAL,false);
        // Auto-measure lets the RecyclerView size itself to its rows, which the WRAP_CONTENT popup
        // size depends on.
        linearLayoutManager.setAutoMeasureEnabled(true);
        mChannelRecycle.setLayoutManager(linearLayoutManager);
        ChannelAdapter adapter = new ChannelAdapter();
        mChannelRecycle.setAdapter(adapter);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.Animation);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }

    public void setChannelItemClickListener(ChannelItemClickListener onItemClickListener){
        this.listener = onItemClickListener;
    }

    /**
     * Read by ChannelAdapter only at click time; it stays null until setChannelItemClickListener
     * is called.
     */
    public ChannelItemClickListener listener = null;
    public interface ChannelItemClickListener {
        public void onItemClick(int position);
    }

    class ChannelAdapter extends RecyclerView.Adapter<DeviceChannelOrDatePop.ChannelAdapter.ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ctx)
                    .inflate(R.layout.channel_item_layout, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.channelId.setText(mDatas.get(position));
            // The listener is attached on every bind and replaces the one left on a recycled row.
            // It reports the position the row was bound at; for example, the third string reports
            // 2.
            holder.channelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return mDatas == null ? 0:mDatas.size();
        }

        /**
         * Caches the row's views so rebinding a recycled row needs no new lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView chooseRow;
            LinearLayout channelItem;
            TextView channelId;
            public ViewHolder(View itemView) {
                super(itemView);
                channelItem = itemView.findViewById(R.id.channel_item);
                chooseRow = itemView.findViewById(R.id.choose_row);
                channelId = itemView.findViewById(R.id.channel_id);
            }
        }
    }
}
