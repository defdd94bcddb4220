/*
 * Every answer is dispatched on the caller's thread before the call returns. login and pay share
 * one serial counter, so the ids run user1, order2, user3 and on. The paid flag stays on the
 * single instance until setPaid changes it.
 */
package com.haojiesdk.wrapper.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.haojiesdk.wrapper.bean.HJOrderInfo;
import com.haojiesdk.wrapper.bean.HJPayInfo;
import com.haojiesdk.wrapper.bean.HJUserInfo;
import com.haojiesdk.wrapper.listener.HJResultDispatchListener;

import org.json.JSONObject;

/**
 * Stand-in for the channel's sign-in and billing SDK: no channel server is reached. It answers at
 * once through the listener it was given: init 0, login 1 with a user it makes, logout 4,
 * exitGame 7, pay 12 (unpaid) with an order it makes; pay answers 10 only after a test's own call
 * to setPaid(true). Lifecycle calls and gaeaSubmitExtendData are only logged, under "HJWrapper".
 */
public class HJWrapper {
	private static final String TAG = "HJWrapper";
	private static HJWrapper instance;
	private HJResultDispatchListener<HJUserInfo> listener;
	private Activity activity;
	private boolean paid;
	private int serial;

	public static HJWrapper getInstance() {
		if (instance == null)
			instance = new HJWrapper();
		return instance;
	}

	/** For tests only: makes pay answer paid (10) instead of unpaid (12). */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void init(Activity activity, HJResultDispatchListener<HJUserInfo> listener) {
		Log.i(TAG, "init");
		this.activity = activity;
		this.listener = listener;
		listener.dispatchResult(0, "init success", null);
	}

	public void login() {
		serial++;
		HJUserInfo user = new HJUserInfo("user" + serial, activity.getPackageName(), "hj",
				java.util.UUID.randomUUID().toString(), null);
		Log.i(TAG, "login -> " + user.getUserId());
		listener.dispatchResult(1, "login success", user);
	}

	public void logout() {
		Log.i(TAG, "logout");
		listener.dispatchResult(4, "logout", null);
	}

	public void exitGame() {
		Log.i(TAG, "exitGame");
		listener.dispatchResult(7, "exit", null);
	}

	public void pay(Activity activity, HJPayInfo payInfo, HJResultDispatchListener<HJOrderInfo> payListener) {
		serial++;
		HJOrderInfo order = new HJOrderInfo("order" + serial, null, null);
		Log.i(TAG, "pay " + payInfo + " -> " + order.getOrderId() + (paid ? " paid" : " unpaid"));
		if (paid)
			payListener.dispatchResult(10, "pay success", order);
		else
			payListener.dispatchResult(12, "pay failed", order);
	}

	public void gaeaSubmitExtendData(Activity activity, String type, JSONObject data) {
		Log.i(TAG, "gaeaSubmitExtendData " + type + " " + data);
	}

	public void onStart(Activity activity) { Log.i(TAG, "onStart"); }
	public void onResume(Activity activity) { Log.i(TAG, "onResume"); }
	public void onRestart(Activity activity) { Log.i(TAG, "onRestart"); }
	public void onPause(Activity activity) { Log.i(TAG, "onPause"); }
	public void onStop(Activity activity) { Log.i(TAG, "onStop"); }
	public void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }
	public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent " + intent); }
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
	public void onConfigurationChanged(Activity activity) { Log.i(TAG, "onConfigurationChanged"); }
	public void onSaveInstanceState(Bundle outState) { Log.i(TAG, "onSaveInstanceState"); }
}
