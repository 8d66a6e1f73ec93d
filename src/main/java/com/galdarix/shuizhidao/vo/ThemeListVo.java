/*
 * Topic record whose fields are all text with getters only, including the like and reply counts.
 */
package com.galdarix.shuizhidao.vo;

/**
 * A hot or circle topic. in_time is epoch milliseconds as text; images holds comma-separated URLs.
 */
public class ThemeListVo {

    private String id;
    private String title;
    private String summary;
    private String avatar;
    /**
     * A count as a string; parse it before comparing or adding, since "10" sorts before "9" as
     * text.
     */
    private String like;
    private String reply;
    private String in_time;
    /**
     * Split this single string on commas to get each image URL; it is null when no value was set.
     */
    private String images;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLike() {
        return like;
    }

    public String getReply() {
        return reply;
    }

    public String getIn_time() {
        return in_time;
    }

    public String getImages() {
        return images;
    }
}
