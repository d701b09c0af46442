/*
 * Shows Wi-Fi scan results as list rows, one row per ScanResult, with its SSID, a signal icon
 * picked from its level, and either a device image or a lock icon depending on startMode. getView
 * reuses a recycled row or inflates choose_wifi_item, then gets the icon from setStrongImg and the
 * open-or-secured decision from securityType. The list is held by reference, so a caller that
 * changes it must have the list refresh for rows to match.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ru.carcam.R;

import java.util.List;

public class WifiChooseAdapter extends BaseAdapter {
    private Context ctx;
    private List<ScanResult> data;
    /**
     * Selects the row style: 1 shows the device image and never the lock; any other value hides
     * the device image and shows the lock only for secured networks. The constructor always
     * overwrites the default.
     */
    private int startMode=1;
    public WifiChooseAdapter(Context ctx, List<ScanResult> data, int startMode){
        this.ctx = ctx;
        this.data = data;
        this.startMode = startMode;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked to read from it.
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The three findViewById lookups below run on every bind, because no holder caches them on
        // the reused row.
        if (view == null){
            view = View.inflate(ctx, R.layout.choose_wifi_item, null);
        }
        TextView wifiName = view.findViewById(R.id.wifi_name);
        ImageView wifiStrong = view.findViewById(R.id.wifistrong);
        ImageView isLock = view.findViewById(R.id.isLock);
        ImageView localImg = view.findViewById(R.id.deviceImg);
        wifiName.setText(data.get(i).SSID);
        setStrongImg(wifiStrong,data.get(i).level);
        if (startMode ==1){
            localImg.setVisibility(View.VISIBLE);
            isLock.setVisibility(View.GONE);
        }else {
            localImg.setVisibility(View.GONE);
            // Example: capabilities "[WPA2-PSK-CCMP][ESS]" maps to "WPA2-PSK", so the lock shows;
            // "[ESS]" maps to "OPEN", so it is hidden.
            if (securityType(data.get(i).capabilities).equals("OPEN")){
                isLock.setVisibility(View.GONE);
            }else {
                isLock.setVisibility(View.VISIBLE);
            }
        }

        System.out.print("wifi level is " + data.get(i).level);
        return view;
    }

    /**
     * Level is in dBm, where higher is stronger. Examples: -50 is above -55 and gets the strong
     * icon, -70 gets medium, and -85 is not above -85 and gets weak.
     */
    private void setStrongImg(ImageView img, int lever){
        if (lever > -55){
            img.setImageResource(R.drawable.icon_wifi_power);
        }else if (lever > -85){
            img.setImageResource(R.drawable.icon_wifi_medium);
        }else {
            img.setImageResource(R.drawable.icon_wifi_weak);
        }
    }
    /**
     * The order of the tests matters: any string containing "WPA2" also contains "WPA", so WPA2
     * must be tested first. getView only distinguishes "OPEN" from the rest.
     */
    private String securityType(String capabilities){
        String type;
        if (capabilities.contains("WPA2")){
            type = "WPA2-PSK";
        }else if (capabilities.contains("WPA")){
            type = "WPA-PSK";
        }else if (capabilities.contains("WEP")){
            type = "WEP";
        }else {
            type = "OPEN";
        }
        return type;
    }
}
