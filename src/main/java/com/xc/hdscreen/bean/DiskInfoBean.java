/*
 * Holds one disk's port, status, total capacity and available capacity as long values set through
 * setters. The no-argument constructor leaves all four at 0, and toString prints them under their
 * field names.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

public class DiskInfoBean implements Serializable {

    /**
     * The fields are capitalised, so the setters assign them without this, because the parameter
     * names differ in case.
     */
    private long DiskPort;
    private long DiskStat;
    private long DiskTotalCap;
    private long DiskAvlCap;

    public DiskInfoBean() {
    }

    public long getDiskPort() {
        return DiskPort;
    }

    public void setDiskPort(long diskPort) {
        DiskPort = diskPort;
    }

    public long getDiskStat() {
        return DiskStat;
    }

    public void setDiskStat(long diskStat) {
        DiskStat = diskStat;
    }

    public long getDiskTotalCap() {
        return DiskTotalCap;
    }

    public void setDiskTotalCap(long diskTotalCap) {
        DiskTotalCap = diskTotalCap;
    }

    public long getDiskAvlCap() {
        return DiskAvlCap;
    }

    public void setDiskAvlCap(long diskAvlCap) {
        DiskAvlCap = diskAvlCap;
    }

    @Override
    public String toString() {
        return "DiskInfoBean{" +
                "DiskPort=" + DiskPort +
                ", DiskStat=" + DiskStat +
                ", DiskTotalCap=" + DiskTotalCap +
                ", DiskAvlCap=" + DiskAvlCap +
                '}';
    }
}
