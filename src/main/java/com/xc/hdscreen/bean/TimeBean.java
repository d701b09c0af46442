/*
 * A mutable pair of time strings that are not checked. toString joins them with a hyphen, for
 * example "8:00" and "23:59" give "8:00-23:59", and an unset side prints as "null".
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * One schedule slot of a day, start and end as "H:mm" (for example "8:00" to "23:59").
 */
public class TimeBean implements Serializable {

    private String startT;
    private String endT;

    public String getStartT() {
        return startT;
    }

    public void setStartT(String startT) {
        this.startT = startT;
    }

    public String getEndT() {
        return endT;
    }

    public void setEndT(String endT) {
        this.endT = endT;
    }

    @Override
    public String toString() {
        return startT + "-" + endT;
    }
}
