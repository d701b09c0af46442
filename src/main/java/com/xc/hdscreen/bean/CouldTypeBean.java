/*
 * Builds a plan from one JSON object. parse is package-private, so only code in the bean package
 * can create filled instances. Every missing key becomes an empty string, and price and canBeGift
 * stay strings exactly as the server sends them.
 */
package com.xc.hdscreen.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One purchasable cloud-storage plan in one currency.
 */
public class CouldTypeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String pfcId;
    private String pfeId;
    private String canBeGift;
    private String price;
    private String name;
    private String currency;

    static CouldTypeBean parse(JSONObject json) {
        CouldTypeBean b = new CouldTypeBean();
        b.pfcId = json.optString("pfc_id");
        b.pfeId = json.optString("pfe_id");
        b.canBeGift = json.optString("canBeGift");
        b.price = json.optString("price");
        b.name = json.optString("name");
        b.currency = json.optString("currency");
        return b;
    }

    public String getPfcId() {
        return pfcId;
    }

    public String getPfeId() {
        return pfeId;
    }

    public String getCanBeGift() {
        return canBeGift;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        // Joins name, price and currency with spaces; for example, a plan named Basic at 9.99 EUR
        // prints "Basic 9.99 EUR".
        return name + " " + price + " " + currency;
    }
}
