/*
 * Immutable record of one timed span. Start and end times are kept as strings exactly as passed,
 * and the network type name is captured in the constructor.
 */
package com.galdarix.uhome.uAnalytics.data;

import android.content.Context;

import com.galdarix.uhome.uAnalytics.util.SystemUtil;

/**
 * 一段使用时长（cmd 1003）：事件id、起止时间、网络类型和标签（会话时为Activity的类名）。
 */
public class SessionEvent {
    private String eventId;
    /**
     * Stored as given; the constructor does not force it to 1003.
     */
    private int cmd;
    private String startTime;
    private String endTime;
    private String location;
    private String network;

    public SessionEvent(String eventId, int cmd, String startTime, String endTime,
            String label, Context context) {
        this.eventId = eventId;
        this.cmd = cmd;
        this.startTime = startTime;
        this.endTime = endTime;
        this.location = label;
        // Sampled once when the event is built, so a later upload still reports the network in use
        // at that moment.
        this.network = SystemUtil.getNetworkTypeName(context);
    }

    public String getEventId() {
        return eventId;
    }

    public int getCmd() {
        return cmd;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * 标签（发送为"lb"），不是地理位置
     */
    public String getLocation() {
        return location;
    }

    public String getNetwork() {
        return network;
    }
}
