/*
 * Holds one shared JSONObject configuration: setting() replaces it, and get() returns it, or null
 * before the first setting() call.
 */
package com.ralmeto.tosguide.setting;

import org.json.JSONObject;

public class BigImgSetting {
	
	private static BigImgSetting instance;
	private JSONObject config;
	
	public static BigImgSetting getInstance() {
		if(instance == null) {
			synchronized(BigImgSetting.class) {
				instance = new BigImgSetting();
			}
		}
		return instance;
	}	
	
	public void setting(JSONObject config) {
		this.config = config;
	}
	
	public JSONObject get() {
		return this.config;
	}
}
