/*
 * Serializable snapshot of a stream's settings: a list of resolution strings, the current
 * resolution and quality as ints, and two rate values, each read and written through plain getters
 * and setters.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;
import java.util.List;

public class StreamBean implements Serializable {

    /**
     * nowResolution and quality start at -1 until a setter runs, while the two rates start at 0
     * and the list starts as null.
     */
    private int nowResolution=-1;
    private List<String> resolutionList;
    private int quality=-1;
    private int totleRate;
    private int nowRate;

    public List<String> getResolutionList() {
        return resolutionList;
    }

    public void setResolutionList(List<String> resolutionList) {
        this.resolutionList = resolutionList;
    }

    public int getNowResolution() {
        return nowResolution;
    }

    public void setNowResolution(int now_resolution) {
        this.nowResolution = now_resolution;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getTotleRate() {
        return totleRate;
    }

    public void setTotleRate(int totleRate) {
        this.totleRate = totleRate;
    }

    public int getNowRate() {
        return nowRate;
    }

    public void setNowRate(int nowRate) {
        this.nowRate = nowRate;
    }

    /**
     * Prints nowResolution under the label now_resolution.
     */
    @Override
    public String toString() {
        return "StreamBean{" +
                "resolutionList=" + resolutionList +
                ", now_resolution=" + nowResolution +
                ", quality=" + quality +
                ", totleRate=" + totleRate +
                ", nowRate=" + nowRate +
                '}';
    }
}
