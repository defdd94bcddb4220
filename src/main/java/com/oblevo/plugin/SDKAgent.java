/*
 * Singleton bridge between the Unity game and a channel delegate. Unity calls the static
 * underscore methods, and each one either posts work to the UI thread or answers through
 * UnitySendMessage to the configured GameObject. Login, logout, exit and re-init are queued as
 * bits in one mask that the singleton's own run() handles; other work is posted as separate
 * Runnables. Init must run before toasts work, and _u3dSDKready marks the Unity side ready and
 * sends the pending init notices. The singleton also listens to the in-app web browser and relays
 * its events to Unity.
 */
package com.oblevo.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.oblevo.utils.Rref;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKAgent implements InnerWebBroswer.IWebListener, Runnable {
	/**
	 * A nonzero code waits here until _u3dSDKready sends it in _UndealErrorsCallback and resets it
	 * to 0.
	 */
	public static int undealErrors = 0;
	private static SDKAgent mInstance;
	/**
	 * Set by Init; isReady needs both this and mReady, which only _u3dSDKready sets.
	 */
	private boolean mInited;
	private boolean mReady;
	private Activity mActivity;
	private ChannelDelegate mChannel;
	private GamePlayerInfo mPlayerInfo;
	private Handler mHandler;
	/**
	 * True from when an action mask is posted until run() finishes; while set, runOnUiThread(int)
	 * drops new actions.
	 */
	private boolean mUILocked;
	/**
	 * Bitmask of SDKDefines.ACTION_* values read by run().
	 */
	private int mActionOnUI;

	/**
	 * Creates the single instance on first call.
	 */
	public static SDKAgent getInstance() {
		if(mInstance == null) {
			mInstance = new SDKAgent();
		}
		return mInstance;
	}

	private SDKAgent() {

	}

	/**
	 * Loads the class named in SDKDefines, builds it with its no-arg constructor and calls its
	 * initChannel; a missing class, a wrong type or a throw from initChannel all yield null.
	 */
	public static ChannelDelegate initChannel() {
		ChannelDelegate channel = null;
		String className = SDKDefines.getChannelClassName();
		try {
			Class<?> channelType = Class.forName(className);
			channel = (ChannelDelegate)channelType.newInstance();
			channel.initChannel();
		} catch (Exception e) {
			e.printStackTrace();
			channel = null;
		}
		return channel;
	}

	public void Init(Activity activity, ChannelDelegate channel) {
		mActivity = activity;
		mChannel = channel;
		// Bound to the main looper, so a toast requested from any thread is shown on the UI
		// thread; only WHAT_TOAST_MSG is handled and errors are logged.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try{
					switch(msg.what) {
					case SDKDefines.WHAT_TOAST_MSG:
						Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_LONG).show();
						break;
					}
				}catch(Exception e) {
					Log.e("SDKAgent:handler", e.getMessage());
				}
			}
		};
		mInited = true;
	}

	public static Activity getActivity() {
		// Falls back to UnityPlayer.currentActivity until Init has stored an activity.
		return getInstance().mActivity != null ? getInstance().mActivity : UnityPlayer.currentActivity;
	}

	public static ChannelDelegate getChannel() {
		return getInstance().mChannel;
	}

	public static void U3dSendMsg(String receiver, String msg) {
		// The receiver is the method name called on the GameObject named by
		// SDKDefines.getU3DObject.
		UnityPlayer.UnitySendMessage(SDKDefines.getU3DObject(), receiver, msg);
	}

	public static boolean isReady() {
		return getInstance().mReady && getInstance().mInited;
	}

	public static void SDKlog(String log) {
		if(log != null) U3dSendMsg("Log", log);
	}

	public static void SDKlog(String log, String color) {
		if(log != null && color != null) {
			// JSONObject.quote adds the quotes and escapes, so color red and log a"b give
			// {"color":"red","log":"a\"b"}.
			U3dSendMsg("LogJson", String.format("{\"color\":%s,\"log\":%s}", JSONObject.quote(color), JSONObject.quote(log)));
		}
	}

	/**
	 * Code and channel id are stored as strings and a null msg becomes empty; packMsg(0, "gata")
	 * with channel id 3 holds code "0", channelId "3", msg "gata".
	 */
	public static String packMsg(int code, String msg) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("code", String.valueOf(code));
			jobj.put("channelId", String.valueOf(SDKDefines.getChannelId()));
			jobj.put("msg", msg == null ? "" : msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	/**
	 * Action 0 is ignored. If a mask is already pending, the new one is dropped, not merged:
	 * _doLogin then _doLogout before run() executes runs only the login.
	 */
	public static void runOnUiThread(int action) {
		if(action != 0) {
			if(getInstance().mUILocked == false) {
				getInstance().mUILocked = true;
				Activity activity = getActivity();
				if(activity != null) {
					getInstance().mActionOnUI = action;
					// The singleton itself is the posted Runnable, so run() reads the mask stored
					// just above.
					activity.runOnUiThread(getInstance());
				}
			}
		}
	}

	/**
	 * Takes no lock: null is ignored, and each call is posted on its own.
	 */
	public static void runOnUiThread(Runnable runnable){
		if(runnable != null) {
			Activity activity = getActivity();
			if(activity != null) {
				activity.runOnUiThread(runnable);
			}
		}
	}

	public static GamePlayerInfo getPlayer() {
		return getInstance().mPlayerInfo;
	}
	@Override
	public void run() {
		// Bits are handled in the order re-init, exit, login, logout, so a mask combining them runs
		// every matching action in that order.
		if((mActionOnUI & SDKDefines.ACTION_REINIT_CHANNEL) != 0) {
			// The channel's onCreate initialises it again on the activity.
			if(mChannel != null) mChannel.onCreate(getActivity());
		}
		if((mActionOnUI & SDKDefines.ACTION_EXIT_GAME) != 0) {
			if(mChannel != null) mChannel.exitGame();
		}
		if((mActionOnUI & SDKDefines.ACTION_LOGIN) != 0) {
			if(mChannel != null) mChannel.popupLogin();
		}
		if((mActionOnUI & SDKDefines.ACTION_LOGOUT) != 0) {
			if(mChannel != null)mChannel.logout();
		}
		mActionOnUI = 0;
		mUILocked = false;
	}
	/**
	 * Silently dropped unless both Init and _u3dSDKready have happened, since mHandler is created
	 * in Init.
	 */
	public static void _toastMsg(String msg) {
		if(isReady()) {
			Message message = getInstance().mHandler.obtainMessage(SDKDefines.WHAT_TOAST_MSG);
			message.obj = msg;
			message.sendToTarget();
		}
	}
	/**
	 * Sends the pending error first, then _InitCallback when there is no channel or the channel
	 * reports ready, then _DataInited when analytics is on and ready.
	 */
	public static void _u3dSDKready() {
		getInstance().mReady = true;
		String msg;
		if(undealErrors != 0) {
			msg = packMsg(undealErrors, "");
			U3dSendMsg("_UndealErrorsCallback", msg);
			undealErrors = 0;
		}
		ChannelDelegate channel = getChannel();
		if((channel != null && channel.isReady()) || channel == null) {
			msg = packMsg(0, "");
			U3dSendMsg("_InitCallback", msg);
		}
		if(SDKDefines.enableGata() && SDKdata.isReady()) {
			msg = packMsg(0, "gata");
			U3dSendMsg("_DataInited", msg);
		}
	}
	public static void _doLogin() {
		runOnUiThread(SDKDefines.ACTION_LOGIN);
	}
	public static void _doInitPlatform() {
		runOnUiThread(SDKDefines.ACTION_REINIT_CHANNEL);
	}
	public static void _doLogout() {
		runOnUiThread(SDKDefines.ACTION_LOGOUT);
	}
	/**
	 * The channel builds the payment Runnable from msg; with no channel or a null executor nothing
	 * is posted.
	 */
	public static void _doPay(final String msg) {
		ChannelDelegate channel = getChannel();
		Runnable r = (channel != null) ? channel.getPayExecutor(msg) : null;
		runOnUiThread(r);
	}
	/**
	 * The value "market" opens the store page for this app's package; any other non-empty string
	 * is opened as a URI, and failures such as no matching app are logged.
	 */
	public static void _doShowAppStore(final String url) {
		if(url != null && url.length() != 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						if("market".equals(url)) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
							getActivity().startActivity(i);
						} else {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							getActivity().startActivity(i);
						}
					} catch(Exception e) {Log.e(SDKDefines.getTag(), e.getMessage());}
				}});
		}
	}
	public static void _doExitGame() {
		runOnUiThread(SDKDefines.ACTION_EXIT_GAME);
	}
	public static void _unlockLogin() {
		ChannelDelegate channel = getChannel();
		if(channel != null) {
			channel.setEnableLogin(true);
		}
	}

	/**
	 * The player record is replaced at once on the calling thread; only the channel's submitLogin
	 * call is posted to the UI thread.
	 */
	public static void _updatePlayer(final int type, String serverId, String serverName, String playerId, String playerName, int level, long createTime) {
		getInstance().mPlayerInfo = new GamePlayerInfo(serverId, serverName, playerId, playerName, level, createTime);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChannelDelegate channel = getChannel();
				if(channel != null)
					channel.submitLogin(type);
			}});

	}

	public static void _removePlayer() {
		getInstance().mPlayerInfo = null;
	}
	public static void _testDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try{
					Dialog dlg = new Dialog(getActivity());
					// Resolves the layout by name at runtime; if that fails, the error text goes
					// to the Unity log.
					int lid = getActivity().getResources().getIdentifier("activity_main", "layout", getActivity().getPackageName());
					dlg.setContentView(lid);
					dlg.show();
				}catch(Exception e) {
					SDKlog(e.getMessage());
				}
			}});
	}
	/**
	 * Any exception during the lookup leaves the empty string as the result.
	 */
	public static String _getIMEI() {
		String s = "";
		try {
			TelephonyManager mgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			s = mgr.getDeviceId();
		}catch(Exception e) {}
		return s;
	}
	public static String _getMAC() {
		String s = "";
		try{
			WifiManager mgr = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
			s = mgr.getConnectionInfo().getMacAddress();
		}catch(Exception e){}
		return s;
	}
	/**
	 * Opens the in-app browser with this singleton as listener and adds FLAG_CLEAR_HISTORY to its
	 * current flags.
	 */
	public static void _openUrl(final String url) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				InnerWebBroswer web = InnerWebBroswer.openBroswer(getActivity(), url);
				web.setListener(SDKAgent.getInstance());
				web.setFlags(web.getFlags() | InnerWebBroswer.FLAG_CLEAR_HISTORY);
			}});
	}
	public static void _closeWeb() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				InnerWebBroswer.closeBroswer();
			}});
	}



	@Override
	public void onOverrideUrlLoading(String url, String buffer) {
		U3dSendMsg("_OverrideUrlCallback", url);
	}

	@Override
	public void onPageStarted(String url) {
		U3dSendMsg("_PageStartedCallback", url);
	}

	@Override
	public void onPageFinished(String url) {
		U3dSendMsg("_PageFinishedCallback", url);
	}

	/**
	 * The error fields are packed as JSON keys errorCode, description and url.
	 */
	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("errorCode", errorCode);
			obj.put("description", description);
			obj.put("url", failingUrl);
			U3dSendMsg("_PageErrorCallback", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOpenWebBroswer() {
		U3dSendMsg("_OpenWebCallback", "");
	}

	@Override
	public void onCloseWebBroswer() {
		U3dSendMsg("_CloseWebCallback", "");
	}

	public static void _forceQuit() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), "\ufffd\u06b4\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\u03f7\ufffd\u0479\u0631\ufffd", Toast.LENGTH_LONG).show();
				// Finishes the activity right after posting the long toast.
				getActivity().finish();
			}
		});
	}

	/**
	 * Unlike the underscore methods, it builds and shows the dialog on the calling thread; its
	 * strings come from resources looked up by name, and confirm finishes the activity.
	 */
	public static void ExitGame() {
		Context context = getActivity();
		if(context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(Rref.getString(context, "se_exit_game"));
			builder.setMessage(Rref.getString(context, "se_exit_tip"));
			builder.setPositiveButton(Rref.getString(context, "se_confirm"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					});
			builder.setNegativeButton(Rref.getString(context,"se_cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.create().show();
		}
	}
}
