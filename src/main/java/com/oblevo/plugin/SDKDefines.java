/*
 * Holds the plugin's constants and its configurable settings. The action values and the order
 * states are distinct bits, so each set can be combined in one mask. The settings start with
 * built-in defaults, and Init overwrites each one whose key is present in the application's
 * manifest metadata. The getters return the current values, so reads made before Init see the
 * defaults.
 */
package com.oblevo.plugin;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class SDKDefines {
	public final static int NETWORK_ERROR = 1;
	public final static int CHANNEL_INIT_ERROR = 2;

	public final static String USER_GUEST = "\ufffd\u03bf\ufffd";
	public final static String USER_LOGIN = "\ufffd\ufffd\u00bd";
	public final static String USER_REGIST = "\u05e2\ufffd\ufffd";

	/**
	 * Powers of two, combined and tested bitwise in SDKAgent's action mask and run().
	 */
	public final static int	ACTION_LOGIN = 0x1;
	public final static int ACTION_LOGOUT = 0x2;
	public final static int ACTION_EXIT_GAME = 0x4;
	public final static int ACTION_REINIT_CHANNEL = 0x8;

	public final static int ORDER_STATE_INACTIVE = 0x1;
	public final static int ORDER_STATE_PAYING = 0x2;
	public final static int ORDER_STATE_DELIVERING = 0x4;
	public final static int ORDER_STATE_FINISH = 0x8;
	public final static int ORDER_STATE_CANCEL = 0x10;
	public final static int ORDER_STATE_ERROR = 0x20;

	public final static int WHAT_TOAST_MSG = 1;

	/**
	 * Defaults, used until Init runs and for every key the metadata lacks.
	 */
	private static int channelId = 3;
	private static String channelClass = "com.oblevo.plugin.hj.ChannelHJ";
	private static String channelName = "\ufffd\ufffd\u6afb\ufffd\ufffd\ufffd";
	private static String companyInfo = "Example Studio";
	private static String appName = "\ufffd\ufffd\u052f\ufffd\ufffd\u05ae\ufffd\ufffd\u05ae\ufffd\ufffd";
	private static boolean useGata = false;
	private static String defaultExt = null;
	private static String U3DObject = "SDKManager";
	private static String tag = "TZH";

	public static int getChannelId() { return channelId; }
	public static String getChannelClassName() { return channelClass; }
	public static String getChannelName() { return channelName; }
	public static boolean enableGata() { return useGata; }
	public static String getTag() { return tag; }
	public static String getDefaultExt() { return defaultExt; }
	public static String getAppName() { return appName; }
	public static String getU3DObject() { return U3DObject; }
	public static String getCompanyInfo() { return companyInfo; }


	/**
	 * Each key is read only if present, so an absent key keeps its default. Bundle getters return
	 * their default (0, false or null) when the stored value has another type.
	 */
	public static void Init(Application app) {
		try
		{
			PackageManager pmgr = app.getPackageManager();
			ApplicationInfo ainfo = pmgr.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			if(ainfo != null && ainfo.metaData != null) {
				String key = "sdk.channelId";
				if(ainfo.metaData.containsKey(key))
					channelId = ainfo.metaData.getInt(key);
				key = "sdk.channelDelegate";
				if(ainfo.metaData.containsKey(key))
					channelClass = ainfo.metaData.getString(key);
				key = "sdk.channelName";
				if(ainfo.metaData.containsKey(key))
					channelName = ainfo.metaData.getString(key);
				key = "sdk.useGata";
				if(ainfo.metaData.containsKey(key))
					useGata = ainfo.metaData.getBoolean(key);
				key = "sdk.appName";
				if(ainfo.metaData.containsKey(key))
					appName = ainfo.metaData.getString(key);
				key = "sdk.u3dObject";
				if(ainfo.metaData.containsKey(key))
					U3DObject = ainfo.metaData.getString(key);
				key = "com.tag";
				if(ainfo.metaData.containsKey(key))
					tag = ainfo.metaData.getString(key);
				key = "com.info";
				if(ainfo.metaData.containsKey(key))
					companyInfo = ainfo.metaData.getString(key);
				key = "hj.ext";
				if(ainfo.metaData.containsKey(key))
					defaultExt = ainfo.metaData.getString(key);
			}

		}catch(Exception e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage());
		}
	}
}
