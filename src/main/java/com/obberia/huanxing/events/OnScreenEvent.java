/*
 * Callback contract with four no-argument screen notifications, each implemented by the listener.
 */
package com.obberia.huanxing.events;

public interface OnScreenEvent {

	void screenon();

	void screendialogs();

	void screenoff();

	void screenjiesuo();

}
