/*
 * Process-wide mutable settings shared as public statics; sessionTimeout starts at 30 000 ms and
 * can be changed at runtime.
 */
package com.galdarix.uhome.uAnalytics.data;

public class Config {
    /**
     * 调试日志开关。打开后HttpLogger会把请求头（含APP_KEY）和内容都写进日志，发布时保持关闭。
     */
    public static boolean DEBUG = false;

    /**
     * 提交上报设置时持有的锁
     */
    public static final Object lock = new Object();

    /**
     * 会话超时（毫秒）：两次会话间隔超过它就生成新的session id并重新记录启动
     */
    public static long sessionTimeout = 30 * 1000L;
}
