/*
 * Callback interface through which Themis relays state events and requests extra message text.
 */
package com.tds.themis;

public interface ThemisCallBack {
	public void onHandleThemisState(int event, String val);
	public String getExtraMessage();
	public String getExceptionMessage();
	public String getExtraMessageEx(String dllName);
}
