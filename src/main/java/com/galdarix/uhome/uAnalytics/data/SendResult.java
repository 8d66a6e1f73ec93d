/*
 * Mutable result holder: success starts false and message null until the setters run, so a result
 * nobody filled in reads as a failure.
 */
package com.galdarix.uhome.uAnalytics.data;

/**
 * 一次上传的结果，默认失败。
 */
public class SendResult {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
