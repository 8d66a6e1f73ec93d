package com.galdarix.shuizhidao.vo;

/**
 * The owner shown on a circle's page: the same user record as FansInfo.
 */
public class CircleUserVo extends FansInfo {
}
