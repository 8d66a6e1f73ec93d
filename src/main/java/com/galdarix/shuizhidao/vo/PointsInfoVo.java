/*
 * Points record with getters only. inc_score and create_date are kept as text, so the change
 * amount must be parsed before summing.
 */
package com.galdarix.shuizhidao.vo;

/**
 * One points record.
 */
public class PointsInfoVo {

    private String score_type;
    private String create_date;
    private String inc_score;

    public String getScore_type() {
        return score_type;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getInc_score() {
        return inc_score;
    }
}
