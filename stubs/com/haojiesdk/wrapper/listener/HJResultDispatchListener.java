/*
 * Here HJWrapper calls it synchronously, inside the request.
 */
package com.haojiesdk.wrapper.listener;

/**
 * Stand-in for the channel SDK's result listener: every answer of HJWrapper comes through it.
 */
public interface HJResultDispatchListener<T> {
	void dispatchResult(int code, String message, T result);
}
