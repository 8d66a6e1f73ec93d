package com.galdarix.shuizhidao.vo;

/**
 * A water treatment solution: the same record as ProductVo.
 */
public class ProgrammeVo extends ProductVo {
}
