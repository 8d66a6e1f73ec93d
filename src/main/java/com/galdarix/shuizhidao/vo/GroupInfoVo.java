/*
 * Circle record with getters only and no constructor or setters, so its fields are set only by
 * reflective deserialization. Every value, topic_count included, is kept as text.
 */
package com.galdarix.shuizhidao.vo;

/**
 * A circle (group), as listed and as shown on its own page (CircleGroupVo).
 */
public class GroupInfoVo {

    private String id;
    private String name;
    private String icon;
    private String background;
    private String signature;
    /**
     * A count held as a string; parse it before any arithmetic and expect null if it was absent.
     */
    private String topic_count;
    private String tab;
    private String user_id;
    private String user_name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackground() {
        return background;
    }

    public String getSignature() {
        return signature;
    }

    public String getTopic_count() {
        return topic_count;
    }

    public String getTab() {
        return tab;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }
}
