/*
 * Shows demo devices, each with an optional cached image read from external storage
 * `/p2p/demoimg/` and named after the device. VR devices show that image in a circular view inside
 * `vrLin`, while other devices show a rounded-corner copy as the background of `bgImage`. If no
 * image can be loaded, the default demo drawable is used. Tapping a row starts the demonstration
 * screen with the device name and its VR flag.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.DemoInfo;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.utils.ImageUtil;

import java.io.File;
import java.util.List;

/**
 * 演示列表
 */

public class DemoAdapter extends BaseAdapter {

	private Context ctx;
	private List<DemoInfo> datas;

	public DemoAdapter(Context ctx, List<DemoInfo> datas) {
		this.ctx = ctx;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike index-returning adapters, this returns the `DemoInfo` itself.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.demo_adapter_item_layout, null);
			viewHolder.bgImage = (ImageView) convertView.findViewById(R.id.background_img);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.demodevice_name);
			viewHolder.itemParent = (RelativeLayout) convertView.findViewById(R.id.item_parent);
			viewHolder.playNum = (TextView) convertView.findViewById(R.id.play_num);
			viewHolder.deviceType = (TextView) convertView.findViewById(R.id.device_type);
			viewHolder.vrLin = (RelativeLayout) convertView.findViewById(R.id.vrLin);
			viewHolder.cirImg = (CircleImageView) convertView.findViewById(R.id.vrdeviceBg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.itemParent.setTag(position);
		// Example: a device named "Lobby" maps to `<external storage>/p2p/demoimg/Lobby.jpeg`; the
		// file is decoded again on every bind.
		String path = Environment.getExternalStorageDirectory()+"/p2p/demoimg/"+datas.get(position).getDevice_name()+".jpeg";
		File mFile=new File(path);
		Bitmap demoBitmap=null;
		if (mFile.exists()){
			// `decodeFile` returns null when the file cannot be decoded, which leads to the same
			// default drawable as a missing file.
			demoBitmap= BitmapFactory.decodeFile(path);
		}
		if (datas.get(position).isVr()){
			viewHolder.bgImage.setVisibility(View.GONE);
			viewHolder.vrLin.setVisibility(View.VISIBLE);
			if (demoBitmap!=null){
				viewHolder.cirImg.setImageBitmap(demoBitmap);
			}else {
				viewHolder.cirImg.setImageResource(R.drawable.demo_bg_default);
			}
		}else{
			viewHolder.vrLin.setVisibility(View.GONE);
			viewHolder.bgImage.setVisibility(View.VISIBLE);
			if (demoBitmap!=null){
				// The image is cleared so only the rounded background shows; otherwise a recycled
				// row would keep the default drawable on top.
				viewHolder.bgImage.setImageDrawable(null);
				viewHolder.bgImage.setBackgroundDrawable(ImageUtil.getRounddedCornerBitmap(demoBitmap,30.0f));
			}else {
				// The background is cleared so a recycled row does not keep the previous device's
				// picture behind the default drawable.
				viewHolder.bgImage.setBackgroundDrawable(null);
				viewHolder.bgImage.setImageResource(R.drawable.demo_bg_default);
			}
		}
		viewHolder.deviceName.setText(datas.get(position).getDevice_name());
		viewHolder.playNum.setText(datas.get(position).getNum());
		viewHolder.deviceType.setText(datas.get(position).getDeviceType());
		viewHolder.itemParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// Rejects a tag outside the current list, for example after the list shrank while
				// the row was still on screen.
				if (position < 0 || position >= datas.size()) {
					return;
				}
				Action.startDemostrationActivity(ctx, datas.get(position).getDevice_name(), datas.get(position).isVr());
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView bgImage;
		TextView deviceName;
		RelativeLayout itemParent;
		TextView playNum;
		TextView deviceType;
		RelativeLayout vrLin;
		CircleImageView cirImg;
	}

}
