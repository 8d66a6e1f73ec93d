/*
 * Stand-in for Umeng push's unregister callback (com.umeng.message.IUmengUnregisterCallback). The
 * app only declares a field of this type.
 */
package com.umeng.message;

public interface IUmengUnregisterCallback {
}
