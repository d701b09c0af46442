/*
 * Holds one group's id and name in public fields that callers fill directly; only the id also has
 * a getter.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * A device group of the account (as/deviceCate/getFenZuList).
 */
public class CateItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cateId;
    public String cateName;

    public String getCateId() {
        return cateId;
    }
}
