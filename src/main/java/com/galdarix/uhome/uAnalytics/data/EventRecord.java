/*
 * Holds one analytics event: its type, name, count and parameter map, plus the network type name
 * and creation time captured when it is built. isValid rejects records with a count that is not
 * positive. equals and hashCode compare every field except the context.
 */
package com.galdarix.uhome.uAnalytics.data;

import android.content.Context;

import com.galdarix.uhome.uAnalytics.util.SystemUtil;

import java.util.Map;

public class EventRecord {
	/**
	 * 事件类型代码
	 */
	private int code;
	/**
	 * 事件类型
	 */
	private String type;
	/**
	 * 键值对参数
	 */
	private Map params;

	/**
	 * 事件名称
	 */
	private String name;

	/**
	 * 事件的触发次数
	 */
	private int count;
	/**
	 * 网络类型
	 */
	private String network;
	
	/**
	 * Creation time from System.currentTimeMillis() as decimal text; since equals and hashCode
	 * include it, two otherwise identical records made a millisecond apart are unequal.
	 */
	private String timestamp;
	
	private Context context;

	public EventRecord(String type, Map params, String name, int count,
			Context context) {
		this.name = name;
		this.type = type;
		// The network type is read once here, so it reflects the connection at construction time,
		// not when the record is later used.
		this.network = SystemUtil.getNetworkTypeName(context);
		this.count = count;
		this.context = context;
		this.timestamp = System.currentTimeMillis()+"";
		this.params = params;
		// Every record gets the same fixed code whatever its type.
		this.code = 1004;

	}

	public boolean isValid() {
		boolean result = true;

		// Zero and negative counts both fail; for example a count of 0 logs "0" under the MobEvent
		// tag and returns false.
		if (getCount() <= 0) {
			result = false;
			SystemUtil.logDebug("MobEvent", getCount() + "");
		}
		return result;
	}

	public String getType() {
		return this.type;
	}

	public Map getParams() {
		return this.params;
	}

	public int getCount() {
		return count;
	}

	/**
	 * count and name take part in hashCode, so changing them after the record is put in a
	 * hash-based collection leaves it filed under its old hash.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public String getNetwork() {
		return this.network;
	}
	
	public int getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((count == 0) ? 0 : count);
		result = prime * result + ((network == null) ? 0 : network.hashCode());
		result = prime * result + ((code == 0) ? 0 : code);
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((params == null) ? 0 : params.hashCode());
		result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EventRecord other = (EventRecord) obj;
		if (count == 0) {
			if (other.count != 0)
				return false;
		} else if (count != other.count)
			return false;
		if (network == null) {
			if (other.network != null)
				return false;
		} else if (!network.equals(other.network))
			return false;
		if (code == 0) {
			if (other.code != 0)
				return false;
		} else if (code != other.code)
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (params == null) {
			if (other.params != null)
				return false;
		} else if (!params.equals(other.params))
			return false;
		if (timestamp == null) {
			if (other.timestamp != null)
				return false;
		} else if (!timestamp.equals(other.timestamp))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
