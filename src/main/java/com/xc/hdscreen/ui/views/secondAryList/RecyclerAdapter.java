/*
 * Drives a two-level RecyclerView list in which each group row is a cloud device and each sub row
 * is one of its channels, all read from the dts tree by group and sub index. Group rows whose
 * model contains "IPC" show an IPC icon, the end time and a service link, while other groups show
 * an NVR icon with the link hidden and no time. Tapping an IPC group or any channel row opens
 * cloud video for that device. Each service link opens the service screen with an EqupInfo built
 * from the same tree at click time.
 */
package com.xc.hdscreen.ui.views.secondAryList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.CloudDevcieBean;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 列表详情
 *
 */

public class RecyclerAdapter extends SecondaryListAdapter<RecyclerAdapter.GroupItemViewHolder, RecyclerAdapter.SubItemViewHolder> {

    /**
     * Indexed by groupItemIndex, then subItemIndex; every bind and click reads it afresh, so it
     * must stay in step with what the base adapter was last given.
     */
    private List<DataTree<CloudDevcieBean, CloudDevcieBean.CloudChannelBean>> dts = new ArrayList<>();

    private Context context;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置数据
     *
     * @param datas
     */
    public void setData(List<DataTree<CloudDevcieBean, CloudDevcieBean.CloudChannelBean>> datas) {
        // Keeps the caller's list itself rather than a copy, and hands that same list to the base
        // adapter so both index the same data.
        dts = datas;
        notifyNewData(dts);
    }

    /**
     * 点击组item
     */
    @Override
    public void onGroupItemClick(Boolean isExpand, GroupItemViewHolder holder, int groupItemIndex) {
        // Only IPC groups start playback, with channel "-1" for the device as a whole; other
        // groups, and the isExpand and holder arguments, are ignored here. The match is
        // case-sensitive, so a model "ipc-x" would not count.
        if (dts.get(groupItemIndex).getGroupItem().getDevice_model().contains("IPC")) {
            //播放IPC视频
            Action.startCloudVideoActivity(context, dts.get(groupItemIndex).getGroupItem().getDevice_id(), "-1");
        }
    }

    /**
     * 创建组item的ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row take its layout params.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_device, parent, false);
        return new GroupItemViewHolder(v);
    }

    /**
     * 创建子item的ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_device, parent, false);
        return new SubItemViewHolder(v);
    }

    /**
     * 绑定组item显示的数据
     *
     * @param holder
     * @param groupItemIndex
     */
    @Override
    public void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, final int groupItemIndex) {
        if (!dts.get(groupItemIndex).getGroupItem().getDevice_model().contains("IPC")) {
            ((GroupItemViewHolder) holder).toService.setVisibility(View.GONE);
            ((GroupItemViewHolder) holder).deviceImg.setImageResource(R.drawable.icon_nvr_3x);
            // A recycled row may still hold an IPC's end time.
            ((GroupItemViewHolder) holder).deviceTime.setText("");
        } else {
            ((GroupItemViewHolder) holder).toService.setVisibility(View.VISIBLE);
            ((GroupItemViewHolder) holder).deviceImg.setImageResource(R.drawable.icon_ipc_3x);
            ((GroupItemViewHolder) holder).deviceTime.setText(FileUtil.timedate(dts.get(groupItemIndex).getGroupItem().getEnd_time()));
        }
        ((GroupItemViewHolder) holder).deviceName.setText(dts.get(groupItemIndex).getGroupItem().getDevice_name());
        ((GroupItemViewHolder) holder).toService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tree is read when the link is tapped, using the captured group index, not
                // when the row was bound.
                EqupInfo equpInfo = new EqupInfo();
                equpInfo.setEquoModle(dts.get(groupItemIndex).getGroupItem().getDevice_model());
                equpInfo.setEqupId(dts.get(groupItemIndex).getGroupItem().getDevice_id());
                equpInfo.setDeviceName(dts.get(groupItemIndex).getGroupItem().getDevice_name());
                // The group-level request passes "1" as the cloud-storage setting and channel
                // index 0 below.
                equpInfo.setUseCloudStorage("1");
                Action.startServiceActivity(context, equpInfo, 0);
            }
        });
    }

    /**
     * 绑定子item显示的数据
     *
     * @param holder
     * @param groupItemIndex
     * @param subItemIndex
     */
    @Override
    public void onSubItemBindViewHolder(final RecyclerView.ViewHolder holder, final int groupItemIndex, final int subItemIndex) {
        ((SubItemViewHolder) holder).channelName.setText(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getChannelName());
        ((SubItemViewHolder) holder).channelImg.setImageResource(R.drawable.icon_channel_3x);

        ((SubItemViewHolder) holder).channelTime.setText(FileUtil.timedate(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getEndTime()));
        ((SubItemViewHolder) holder).channelService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EqupInfo equpInfo = new EqupInfo();
                equpInfo.setEquoModle(dts.get(groupItemIndex).getGroupItem().getDevice_model());
                equpInfo.setEqupId(dts.get(groupItemIndex).getGroupItem().getDevice_id());
                equpInfo.setUseCloudStorage("1");
                // Channel strings are treated as 1-based numbers, so channel "3" opens index 2. A
                // non-numeric channel makes parseInt throw NumberFormatException. Unlike the group
                // link, this one sets no device name.
                Action.startServiceActivity(context, equpInfo, Integer.parseInt(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getChannel()) - 1);
            }
        });
    }

    /**
     * 点击了子Item的view
     */
    @Override
    public void onSubItemClick(SubItemViewHolder holder, int groupItemIndex, int subItemIndex) {
        LogUtil.e("getChannel==============", dts.get(groupItemIndex).getSubItems().get(subItemIndex).getChannel());
        // Unlike the service link, playback receives the channel string unchanged, e.g. "3", where
        // a group tap sends "-1".
        Action.startCloudVideoActivity(context, dts.get(groupItemIndex).getGroupItem().getDevice_id(), dts.get(groupItemIndex).getSubItems().get(subItemIndex).getChannel());
    }

    /**
     * Item内容：图标，名字，时间
     */
    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-private so the enclosing adapter can set the views directly during binding.
         */
        LinearLayout deviceItem;
        ImageView deviceImg;
        TextView deviceName;
        TextView deviceTime;
        TextView toService;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            deviceItem = (LinearLayout) itemView.findViewById(R.id.device_item);
            deviceImg = (ImageView) itemView.findViewById(R.id.device_img);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            deviceTime = (TextView) itemView.findViewById(R.id.device_time);
            toService = (TextView) itemView.findViewById(R.id.to_service);
        }
    }

    /**
     * SubItem内容：图标，名字，时间
     */
    public static class SubItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout channelItem;
        ImageView channelImg;
        TextView channelName;
        TextView channelTime;
        TextView channelService;

        public SubItemViewHolder(View itemView) {
            super(itemView);
            // The channel layout is looked up with the same ids as the device layout, so
            // item_channel_device must define device_item, device_img, device_name, device_time
            // and to_service, or these fields are null.
            channelItem = (LinearLayout) itemView.findViewById(R.id.device_item);
            channelImg = (ImageView) itemView.findViewById(R.id.device_img);
            channelName = (TextView) itemView.findViewById(R.id.device_name);
            channelTime = (TextView) itemView.findViewById(R.id.device_time);
            channelService = (TextView) itemView.findViewById(R.id.to_service);
        }
    }
}
