/*
 * Bundles a group, a user and a followed flag behind plain accessors. The fields are
 * package-private, so code in the same package can also read them directly.
 */
package com.galdarix.shuizhidao.vo;

public class CircleInfoVo {

    CircleGroupVo group;
    CircleUserVo user;
    /**
     * Primitive, so it is false until setFollowed is called.
     */
    boolean followed;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public CircleGroupVo getGroup() {
        return group;
    }

    public void setGroup(CircleGroupVo group) {
        this.group = group;
    }

    public CircleUserVo getUser() {
        return user;
    }

    public void setUser(CircleUserVo user) {
        this.user = user;
    }
}
