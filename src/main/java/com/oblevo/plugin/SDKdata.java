/*
 * Wraps the GATAAgent analytics library behind static calls. The activity calls appOnCreate, then
 * onCreate and the other lifecycle methods, only while SDKDefines.enableGata is true. onCreate
 * sets mReady, which SDKAgent reads to decide when to send _DataInited to Unity. The underscore
 * methods are game events, each passed to one GATAAgent call.
 */
package com.oblevo.plugin;

import android.app.Activity;
import android.app.Application;

import com.gata.android.gatasdkbase.GATAAgent;
import com.gata.android.gatasdkbase.GATAConstant;
import com.gata.android.gatasdkbase.util.GATALogUtil;

public class SDKdata {
	/**
	 * False until onCreate has initialised the library context; nothing in this class clears it.
	 */
	static boolean mReady;
	public static boolean isReady() { return mReady; }
	/**
	 * Must run before onCreate so the library has the application context before initContext.
	 */
	public static void appOnCreate(Application app) {
		GATAAgent.initApplication(app.getApplicationContext());
	}
	public static void onCreate(Activity activity) {
		// Library debug logging is turned off before initContext.
		GATALogUtil.debug(false);
		GATAAgent.initContext(activity, GATAConstant.GATACountry.GATA_CHINA);
		// mReady is set before the check. If SDKAgent is already ready, the notice goes out now;
		// otherwise SDKAgent._u3dSDKready sends it later, with the same packMsg JSON.
		mReady = true;
		if(SDKAgent.isReady())
			SDKAgent.U3dSendMsg("_DataInited", SDKAgent.packMsg(0, "gata"));
	}
	public static void onStart(Activity activity) {
		GATAAgent.onStart();
	}
	public static void onResume(Activity activity) {
		GATAAgent.onResume();
	}
	public static void onPause(Activity activity) {
		GATAAgent.onPause();
	}
	public static void onStop(Activity activity) {
		GATAAgent.onStop();
	}
	public static void onDestroy(Activity activity) {
		GATAAgent.onDestroy();
	}

	/**
	 * The caller's loginType string is passed through unchanged.
	 */
	public static void _gaeaLogin(String accountId, String loginType) {
		GATAAgent.gaeaLogin(accountId, loginType);
	}
	public static void _regist(String accountId, String accountName, String serverId) {
		// A registration is reported as an account login with USER_REGIST as the login type.
		GATAAgent.gaeaLogin(accountId, SDKDefines.USER_REGIST);
	}
	/**
	 * Reported as a role login with account, server and level.
	 */
	public static void _login(String accountId, String accountName, String serverId, int level) {
		GATAAgent.roleLogin(accountId, serverId, level);
	}
	public static void _roleCreate(String accountId, String roleName, String serverId) {
		GATAAgent.roleCreate(accountId, serverId);
	}
	public static void _logout(String accountId) {
		GATAAgent.roleLogout();
	}
	/**
	 * The library takes goodsId second, ahead of the amount, currency type, pay channel and order
	 * status.
	 */
	public static void _onRecharge(String transactionId, String currencyAmount, String currencyType, String payChannel, String goodsId, String goodsName, int orderStatus) {
		GATAAgent.onRecharge(transactionId, goodsId, currencyAmount, currencyType, payChannel, orderStatus);
	}
	public static void _setEvent(String identifier, String group, int status, String addition_key, String additionl_value) {
		GATAAgent.setEvent(identifier);
	}
	public static void _lost(String itemName, String itemType, long amount, long unitPrice) {
		GATAAgent.lost(itemName, itemType, amount, unitPrice);
	}
	public static void _gain(String itemName, String itemType, long amount, long unitPrice){
		GATAAgent.gain(itemName, itemType, amount, unitPrice);
	}
	public static void _purchaseItem(String goodsId, String goodsType, int quantity, long paymentBalance, String paymentType, String itemType, int unitPrice) {
		// The long balance is cast to int, so values beyond int range wrap; 2147483648 becomes
		// -2147483648.
		GATAAgent.purchaseItem(goodsId, goodsType, quantity, (int)paymentBalance, paymentType, itemType, unitPrice);
	}
	public static void _consumeItem(String itemId, String itemType, int unitPrice, String itemResouce, int amount) {
		GATAAgent.consumeItem(itemId, itemType, unitPrice, itemResouce, amount);
	}
	public static void _getItem(String itemId, String itemType, int unitPrice, String itemResouce, int amount) {
		GATAAgent.getItem(itemId, itemType, unitPrice, itemResouce, amount);
	}

	public static void _taskComplete(String taskName, String taskDescription, int taskStatus) {
		GATAAgent.onTaskComplete(taskName, taskDescription, taskStatus);
	}

	/**
	 * Only the level is reported.
	 */
	public static void _setLevel(int level, String accountId){
		GATAAgent.setLevel(level);
	}
}
