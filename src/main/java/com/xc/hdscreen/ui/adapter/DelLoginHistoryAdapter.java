/*
 * Lists saved login history strings, each row with a delete icon. A tap on the icon reports the
 * row's position through `delHistory`, and a tap anywhere else on the row reports it through
 * `clickItem`. Both handlers are attached once when a row is inflated and read the current
 * position from the delete icon's tag, which every bind rewrites.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.utils.LogUtil;

import java.util.List;

public class DelLoginHistoryAdapter extends BaseAdapter {

	private List<String> histories;
	private Context ctx;

	/**
	 * May be null, in which case taps are ignored.
	 */
	private DelHistoryListener listener;

	public DelLoginHistoryAdapter(Context ctx, List<String> histories,
			DelHistoryListener listener) {
		this.ctx = ctx;
		this.histories = histories;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		LogUtil.debugLog("##DelLoginHistoryAdapter"+"  histories"+(histories == null ? 0 : histories.size()));
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.debugLog("#123DelLoginHistoryAdapter"+"  start....");
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.del_history_item, null);
			viewHolder.localeText = (TextView) convertView.findViewById(R.id.str);
			viewHolder.delImg = (ImageView) convertView.findViewById(R.id.del);
			// Attached only when the row is inflated, so the position must come from the tag at
			// click time rather than from this call's argument.
			viewHolder.delImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (listener != null) {
						listener.delHistory(position);
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row's own tag holds the `ViewHolder`, so the position is read from the
					// delete icon's tag instead.
					ImageView img = (ImageView) v.findViewById(R.id.del);
					int position = (Integer) img.getTag();
					if (listener != null) {
						listener.clickItem(position);
					}
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Must run on every bind, because recycled rows move to other positions and both handlers
		// depend on this tag.
		viewHolder.delImg.setTag(position);
		viewHolder.localeText.setText(histories.get(position));

		return convertView;
	}

	class ViewHolder {
		TextView localeText;
		
		ImageView delImg;
	}

	public interface DelHistoryListener {
		void delHistory(int p);
		public void clickItem(int p);
	}

}
