package com.galdarix.shuizhidao.vo;

/**
 * Another user's profile: the same user record as FansInfo.
 */
public class UserInfoVo extends FansInfo {
}
