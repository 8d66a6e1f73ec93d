/*
 * Stand-in for the log writer of Baidu's location demo (com.baidu.location.service.WriteLog).
 * No-op.
 */
package com.baidu.location.service;

public class WriteLog {

	public static WriteLog getInstance() {
		return new WriteLog();
	}

	public void init() {
	}
}
