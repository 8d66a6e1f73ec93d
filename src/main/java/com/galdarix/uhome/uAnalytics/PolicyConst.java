/*
 * Declares the batch and realtime policies; because ordinals are stored, reordering or inserting
 * constants changes what saved values mean.
 */
package com.galdarix.uhome.uAnalytics;

/**
 * 上报策略。保存和比较的都是序号：0 批量（只写缓存），1 实时（立即发送，失败再缓存）。
 */
public enum PolicyConst {
    UANALYTICS_BATCH,
    UANALYTICS_REALTIME
}
