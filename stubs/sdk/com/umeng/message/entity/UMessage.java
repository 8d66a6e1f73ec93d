/*
 * Stand-in for Umeng push's message (com.umeng.message.entity.UMessage): the field the app reads.
 */
package com.umeng.message.entity;

public class UMessage {

	public int builder_id;
}
