/*
 * Callback with one method for a wake result and one for a failure message.
 */
package com.obberia.huanxing.utils;

public interface OnWakeEvent {

	public void onSuccess(String wakeResult);

	public void onFailure(String failureError);

}
