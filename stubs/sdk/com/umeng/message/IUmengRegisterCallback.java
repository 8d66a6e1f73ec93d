/*
 * Stand-in for Umeng push's register callback (com.umeng.message.IUmengRegisterCallback). The app
 * only declares a field of this type.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
}
