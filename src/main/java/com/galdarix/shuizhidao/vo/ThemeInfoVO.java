package com.galdarix.shuizhidao.vo;

/**
 * A page of topics.
 */
public class ThemeInfoVO extends PageVo<ThemeListVo> {
}
