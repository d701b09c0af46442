/*
 * parse builds one plan type from JSON text, filling two price lists from the "CNY" and "USD"
 * arrays through fill. Both lists are final and start empty, so they are never null. On malformed
 * text, parse still returns an item, with a null name and whatever lists were filled before the
 * error.
 */
package com.xc.hdscreen.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One cloud-storage plan type (an entry of orderTypeList) with its plans in CNY and in USD.
 */
public class OrderItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private final List<CouldTypeBean> couldTypeCNYList = new ArrayList<>();
    private final List<CouldTypeBean> couldTypeUSDList = new ArrayList<>();

    public static OrderItem parse(String json) {
        OrderItem item = new OrderItem();
        try {
            JSONObject o = new JSONObject(json);
            item.name = o.optString("type_name");
            // When the key is missing, optJSONArray gives null, and fill then adds nothing.
            fill(o.optJSONArray("CNY"), item.couldTypeCNYList);
            fill(o.optJSONArray("USD"), item.couldTypeUSDList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    private static void fill(JSONArray array, List<CouldTypeBean> into) {
        // The null check sits in the loop condition, so a null array ends the loop at once and the
        // list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and that null is passed
            // on to CouldTypeBean.parse.
            into.add(CouldTypeBean.parse(array.optJSONObject(i)));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * This returns the stored list itself, so any changes a caller makes show up in the item.
     */
    public List<CouldTypeBean> getCouldTypeCNYList() {
        return couldTypeCNYList;
    }

    public List<CouldTypeBean> getCouldTypeUSDList() {
        return couldTypeUSDList;
    }
}
