/*
 * Groups one user's profile with three lists, fans and follows as FansInfo and topics as
 * ThemeListVo. Setters store the given list references and getters return them as stored, null
 * until set.
 */
package com.galdarix.shuizhidao.vo;

import java.util.List;

public class OtherInfoVo {

    private UserInfoVo user;
    /**
     * Fans and follows share the FansInfo type; only the field they are kept in tells them apart.
     */
    private List<FansInfo> fans;
    private List<ThemeListVo> topics;
    private List<FansInfo> follows;

    public List<FansInfo> getFollows() {
        return follows;
    }

    public void setFollows(List<FansInfo> follows) {
        this.follows = follows;
    }

    public List<ThemeListVo> getTopics() {
        return topics;
    }

    public void setTopics(List<ThemeListVo> topics) {
        this.topics = topics;
    }

    public List<FansInfo> getFans() {
        return fans;
    }

    public void setFans(List<FansInfo> fans) {
        this.fans = fans;
    }

    public UserInfoVo getUser() {
        return user;
    }

    public void setUser(UserInfoVo user) {
        this.user = user;
    }
}
