/*
 * Every call only logs. None checks its arguments or needs initApplication first, so calls succeed
 * here in any order.
 */
package com.gata.android.gatasdkbase;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the analytics SDK: no analytics server is reached. Each call logs its name and
 * arguments under the tag "GATAAgent", as "name [arg, ...]".
 */
public class GATAAgent {
	private static void log(String name, Object... args) {
		Log.i("GATAAgent", name + " " + Arrays.toString(args));
	}

	public static void initApplication(Context context) { log("initApplication", context.getPackageName()); }
	public static void initContext(Context context, GATAConstant.GATACountry country) { log("initContext", country); }
	public static void onStart() { log("onStart"); }
	public static void onResume() { log("onResume"); }
	public static void onPause() { log("onPause"); }
	public static void onStop() { log("onStop"); }
	public static void onDestroy() { log("onDestroy"); }
	public static void gaeaLogin(String accountId, String loginType) { log("gaeaLogin", accountId, loginType); }
	public static void roleLogin(String roleId, String serverId, int level) { log("roleLogin", roleId, serverId, level); }
	public static void roleCreate(String roleId, String serverId) { log("roleCreate", roleId, serverId); }
	public static void roleLogout() { log("roleLogout"); }
	public static void onRecharge(String transactionId, String goodsId, String currencyAmount, String currencyType,
			String payChannel, int orderStatus) {
		log("onRecharge", transactionId, goodsId, currencyAmount, currencyType, payChannel, orderStatus);
	}
	public static void setEvent(String identifier) { log("setEvent", identifier); }
	public static void lost(String itemName, String itemType, long amount, long unitPrice) {
		log("lost", itemName, itemType, amount, unitPrice);
	}
	public static void gain(String itemName, String itemType, long amount, long unitPrice) {
		log("gain", itemName, itemType, amount, unitPrice);
	}
	public static void purchaseItem(String goodsId, String goodsType, int quantity, int paymentBalance,
			String paymentType, String itemType, int unitPrice) {
		log("purchaseItem", goodsId, goodsType, quantity, paymentBalance, paymentType, itemType, unitPrice);
	}
	public static void consumeItem(String itemId, String itemType, int unitPrice, String itemResource, int amount) {
		log("consumeItem", itemId, itemType, unitPrice, itemResource, amount);
	}
	public static void getItem(String itemId, String itemType, int unitPrice, String itemResource, int amount) {
		log("getItem", itemId, itemType, unitPrice, itemResource, amount);
	}
	public static void onTaskComplete(String taskName, String taskDescription, int taskStatus) {
		log("onTaskComplete", taskName, taskDescription, taskStatus);
	}
	public static void setLevel(int level) { log("setLevel", level); }
	public static void registDeviceToken(String token) { log("registDeviceToken", token); }
	public static void receivePushMessage(String message) { log("receivePushMessage", message); }
}
