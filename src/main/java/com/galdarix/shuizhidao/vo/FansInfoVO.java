package com.galdarix.shuizhidao.vo;

/**
 * A page of fans or follows.
 */
public class FansInfoVO extends PageVo<FansInfo> {
}
