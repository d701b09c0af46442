/*
 * Holds one alarm message that cannot change once made: the constructor sets all six string fields
 * and the class has only getters. Because it is Serializable with a fixed serialVersionUID, it can
 * be put into an Intent or a Bundle as a Serializable extra.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * One alarm message of a device. type: "1" app notification, "2" infrared, "3" smoke;
 * create_time in epoch milliseconds.
 */
public class EventMsg implements Serializable {
    private static final long serialVersionUID = 1L;
    private String am_id;
    private String device_id;
    private String device_name;
    private String pic;
    /**
     * This is kept as text, so a reader must parse it to a long before using it as a time.
     */
    private String create_time;
    private String type;

    /**
     * All six parameters are Strings, so passing them in the wrong order still compiles and
     * silently mixes up the fields.
     */
    public EventMsg(String am_id, String device_id, String device_name, String pic, String create_time, String type) {
        this.am_id = am_id;
        this.device_id = device_id;
        this.device_name = device_name;
        this.pic = pic;
        this.create_time = create_time;
        this.type = type;
    }

    public String getAm_id() {
        return am_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getPic() {
        return pic;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getType() {
        return type;
    }
}
