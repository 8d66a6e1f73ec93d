package com.galdarix.shuizhidao.vo;

/**
 * The group of a circle's page: the same record as GroupInfoVo.
 */
public class CircleGroupVo extends GroupInfoVo {
}
