package com.galdarix.shuizhidao.vo;

/**
 * A reply in the list of my replies.
 */
public class CommentInfoVO {

    private String content;
    private String in_time;

    public String getContent() {
        return content;
    }

    public String getIn_time() {
        return in_time;
    }
}
