/*
 * Carries one row of the cache table between CacheStore and its callers: getSessions fills every
 * field from a query, and deleteItems uses only the item id to remove that row again.
 */
package com.galdarix.uhome.uAnalytics.db;

/**
 * 数据库中的一条缓存记录
 */
public class CacheItem {
	// 主键，自增长
	private int itemId;

	// session标识，同一个session的记录会一起读取
	private long session;

	// 记录的json内容
	private String json;

	// 用户标识
	private String uid;

	public int getItemId() {
		return itemId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getSession() {
		return session;
	}

	public String getJson() {
		return json;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setSession(long session) {
		this.session = session;
	}

	public void setJson(String json) {
		this.json = json;
	}

	private String escapeQuotes(String src) {
		if (src != null) {
			return src.replaceAll("\'", "\'\'");
		}
		return src;
	}
}
