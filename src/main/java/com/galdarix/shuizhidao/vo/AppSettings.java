/*
 * Holds one auto-login flag as a boxed Boolean, which is null until set, so unboxing it earlier
 * throws.
 */
package com.galdarix.shuizhidao.vo;

/**
 * 保存应用的相关配置信息
 */
public class AppSettings{
	private Boolean isAutoLogin;

	public Boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(Boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}
	
	
}
