/*
 * Feeds a ListView with devices that have cloud storage. getView fills a recycled row and wires
 * two taps. The row opens the device's cloud recordings, and the service button opens its service
 * page through an EqupInfo built from the row's bean. Both taps pick the channel through channel;
 * the service page receives it as a 0-based index.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.CloudDevcieBean;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.utils.FileUtil;

import java.util.List;

/**
 * One row per device with cloud storage: name, end of storage, and the way to its service page. A
 * row tap opens the device's cloud recordings: a camera's ("-1", no channels), or for a
 * multi-channel device those of its first channel with storage.
 */
public class CloudDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<CloudDevcieBean> datas;

    public CloudDeviceAdapter(Context context, List<CloudDevcieBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView still expect a non-null list.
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

    /**
     * @return "-1" for a camera, else the first channel with storage ("1" when none is listed)
     */
    private String channel(CloudDevcieBean bean) {
        // Any model containing IPC counts as a camera.
        if (bean.getDevice_model().contains("IPC")) {
            return "-1";
        }
        // Only the first entry of the channel list is used.
        return bean.getCloudChannelList().isEmpty() ? "1" : bean.getCloudChannelList().get(0).getChannel();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cloud_device, null);
        }
        // The bean is read again on every bind, since a recycled row may have shown another
        // device.
        final CloudDevcieBean bean = datas.get(position);
        boolean ipc = bean.getDevice_model().contains("IPC");
        ((ImageView) convertView.findViewById(R.id.device_img)).setImageResource(ipc ? R.drawable.icon_ipc_3x : R.drawable.icon_nvr_3x);
        ((TextView) convertView.findViewById(R.id.device_name)).setText(bean.getDevice_name());
        ((TextView) convertView.findViewById(R.id.device_time)).setText(FileUtil.timedate(bean.getEnd_time()));
        // Listeners are set anew on each bind, so a recycled row never opens the device it showed
        // before.
        convertView.findViewById(R.id.device_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startCloudVideoActivity(context, bean.getDevice_id(), channel(bean));
            }
        });
        convertView.findViewById(R.id.to_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EqupInfo equpInfo = new EqupInfo();
                equpInfo.setEquoModle(bean.getDevice_model());
                equpInfo.setEqupId(bean.getDevice_id());
                equpInfo.setDeviceName(bean.getDevice_name());
                // The built EqupInfo is marked as using cloud storage and carries only model, id
                // and name.
                equpInfo.setUseCloudStorage("1");
                String ch = channel(bean);
                // The service page takes a 0-based index: a camera's -1 becomes 0 and channel 3
                // becomes 2.
                Action.startServiceActivity(context, equpInfo, ch.equals("-1") ? 0 : Integer.parseInt(ch) - 1);
            }
        });
        return convertView;
    }
}
