package com.galdarix.shuizhidao.vo;

import java.util.List;

/**
 * A feedback as sent to the server; the field names are its JSON keys.
 */
public class FeekbacksVo {

    private String title;
    private String nickname;
    private List<String> images;
    private List<String> attachments;
    private String content;

    public FeekbacksVo(String title, String nickname, List<String> images,
            List<String> attachments, String content) {
        this.title = title;
        this.nickname = nickname;
        this.images = images;
        this.attachments = attachments;
        this.content = content;
    }
}
