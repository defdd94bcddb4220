/*
 * Adapts the engine's ChannelDelegate calls to HJWrapper. Activity lifecycle callbacks are
 * forwarded one to one, while login, logout, exit and role submission are sent to the SDK. Payment
 * runs through an HJPayExecutor that reports to the shared HJPayResultDispatch. The SDK answers
 * through the single HJResultDispatch passed to init in onCreate, which turns result codes into
 * field changes and engine messages sent via SDKAgent.U3dSendMsg. Request side and callback side
 * share the mCurrentAction bits, mEnableLogin, mLoginCode, mReady and the last HJUserInfo, and
 * isReady stays false until an init result with code 0 arrives.
 */
package com.oblevo.plugin.hj;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.haojiesdk.wrapper.bean.HJUserInfo;
import com.haojiesdk.wrapper.imp.HJWrapper;
import com.haojiesdk.wrapper.listener.HJResultDispatchListener;
import com.oblevo.plugin.ChannelDelegate;
import com.oblevo.plugin.SDKAgent;
import com.oblevo.plugin.SDKDefines;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelHJ implements ChannelDelegate {
	/**
	 * True when at least one bit of action is in flight, so with LOGIN and LOGOUT set, asking for
	 * LOGIN|EXIT_GAME gives true.
	 */
	boolean hasAnyAction(int action) {
		return (mCurrentAction & action) != 0;
	}
	
	/**
	 * True only when every bit of action is set; an action of 0 always gives true.
	 */
	boolean hasAllAction(int action) {
		return (mCurrentAction & action) == action;
	}
	
	private void addAction(int action) {
		mCurrentAction |= action;
	}
	
	private void removeAction(int action) {
		mCurrentAction &= ~action;
	}
	
	/**
	 * Bit set of calls in flight: SDKDefines.ACTION_LOGIN, ACTION_LOGOUT and ACTION_EXIT_GAME.
	 */
	private int mCurrentAction;
	
	/**
	 * Set by the init-success callback and never cleared in this class.
	 */
	private boolean mReady;
	
	/**
	 * Login code sent with the last login callback: 0 after success, logout or re-enabling login,
	 * and the failure code after a failed login.
	 */
	private int mLoginCode;
	
	/**
	 * Gates popupLogin. A successful login started here clears it, and logout, cancel and the
	 * logout callback set it again.
	 */
	private boolean mEnableLogin = true;
	
	/**
	 * User from the last successful login, read by submitLogin for roleExt. Logout does not clear
	 * it.
	 */
	private HJUserInfo mHJUser;
	
	@Override
	public void setEnableLogin(boolean bEnable) {
		mEnableLogin = bEnable;
		// Enabling also resets the stored login code to 0, while disabling leaves it as it is.
		if(bEnable) {
			mLoginCode = 0;
		}
	}
	
	/**
	 * The one listener handed to HJWrapper.init. As an inner class it writes this object's fields
	 * both directly and through mChannel.
	 */
	private HJResultDispatch mResultDispatch = new HJResultDispatch(this);
	
	public HJUserInfo getHJUser() {
		return mHJUser;
	}
	
	/**
	 * One instance shared by every executor that getPayExecutor builds.
	 */
	private HJPayResultDispatch mPayDispatch = new HJPayResultDispatch(this);
	
	public HJPayResultDispatch getPayResultDispatch() {
		return mPayDispatch;
	}
	
	/**
	 * Codes not handled below fall to default and are ignored. Engine messages go out only when
	 * SDKAgent.isReady(), and only init failure is kept for later.
	 */
	class HJResultDispatch implements HJResultDispatchListener<HJUserInfo> {
		private ChannelHJ mChannel;
		
		public HJResultDispatch(ChannelHJ channel) {
			mChannel = channel;
		}

		@Override
		public void dispatchResult(int code, String message, HJUserInfo hjUserInfo) {
			switch (code) {
			//初始化成功返回
			case 0:
				mReady = true;
				// An early init success is not queued for the engine; only mReady records it.
				if(SDKAgent.isReady())
					SDKAgent.U3dSendMsg("_InitCallback", SDKAgent.packMsg(0, message));
				break;
			//登陆成功返回
			case 1:
				mChannel.mHJUser = hjUserInfo;
				// Reset so the engine sees 0 even after an earlier failed attempt.
				mChannel.mLoginCode = 0;
				// Must run before removeAction, or the login bit is already gone and login is never
				// disabled.
				if(hasAllAction(SDKDefines.ACTION_LOGIN))
					mChannel.setEnableLogin(false);
				removeAction(SDKDefines.ACTION_LOGIN);
				if(SDKAgent.isReady())
					SDKAgent.U3dSendMsg("_LoginCallback", packMsg(mChannel.mLoginCode, message, hjUserInfo));
				break;
			//登陆失败返回
			case 2:
				// The code stored and sent here is always 2.
				mChannel.mLoginCode = code;
				removeAction(SDKDefines.ACTION_LOGIN);
				if(SDKAgent.isReady())
					SDKAgent.U3dSendMsg("_LoginCallback", packMsg(mChannel.mLoginCode, message, hjUserInfo));
				break;
			//取消登陆回调
			case 3:
				// Cancel sends nothing to the engine; it only reopens login and clears the
				// in-flight bit.
				mChannel.setEnableLogin(true);
				removeAction(SDKDefines.ACTION_LOGIN);
				break;
			//注销账号回调
			case 4:
				mChannel.mLoginCode = 0;
				removeAction(SDKDefines.ACTION_LOGOUT);
				mChannel.setEnableLogin(true);
				if(SDKAgent.isReady())
					SDKAgent.U3dSendMsg("_LogoutCallback",
							SDKAgent.packMsg(0, "\ufffd\u02fa\ufffd\ufffd\u0475\u01f3\ufffd"));
				break;
			//初始化失败返回
			case -1:
				// With the engine not ready, the failure is kept in undealErrors instead of being
				// sent.
				if(SDKAgent.isReady())
					SDKAgent.U3dSendMsg("_InitCallback", SDKAgent.packMsg(-1, message));
				else
					SDKAgent.undealErrors |= SDKDefines.CHANNEL_INIT_ERROR;
				break;
			//退出游戏
			case 7:
				// The activity is finished first, and the exit bit is still cleared when there is
				// no activity.
				Activity act = SDKAgent.getActivity();
				if(act != null)
					act.finish();
				removeAction(SDKDefines.ACTION_EXIT_GAME);
				break;
			// These codes only clear the exit bit and leave the activity running.
			case 8:
			case 9:
			case 22:
				removeAction(SDKDefines.ACTION_EXIT_GAME);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Left empty because SDK init happens in onCreate, where the activity is available.
	 */
	@Override
	public void initChannel() {
		
	}

	@Override
	public void popupLogin() {
		// While login is disabled the call is a no-op, and no callback reaches the engine.
		if(mEnableLogin) {
			mEnableLogin = true;
			addAction(SDKDefines.ACTION_LOGIN);
			Log.d(SDKDefines.getTag(), "Invoke HJWrapper.login()");
			HJWrapper.getInstance().login();
		}
	}

	@Override
	public void submitLogin(int action) {
		// Role data comes from SDKAgent.getPlayer(), with times divided by 1000, so 1500000000123
		// becomes 1500000000.
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("roleId", SDKAgent.getPlayer().getPlayerId());
			jobj.put("roleName", SDKAgent.getPlayer().getPlayerName());
			jobj.put("roleLevel", String.valueOf(SDKAgent.getPlayer().getPlayerLevel()));
			jobj.put("zoneId", SDKAgent.getPlayer().getServerId());
			jobj.put("zoneName", SDKAgent.getPlayer().getServerName());
			jobj.put("roleCTime", SDKAgent.getPlayer().getCreateTime()/1000L);
			jobj.put("roleLevelMTime", SDKAgent.getPlayer().getLvTime()/1000L);
			
			// roleExt is added only when a default exists, and a non-null ext from the logged-in
			// user replaces it: default "a" with user ext "b" gives "b", and with no user or a
			// null ext it stays "a".
			String ext = SDKDefines.getDefaultExt();
			if(ext != null) {
				String s = mHJUser == null? ext:mHJUser.getExt();
				if(s != null)
					ext = s;
				jobj.put("roleExt", ext);
			}
			
			// Each known action sends the same payload under its own event name. Any other value
			// only logs an error.
			switch (action) {
			case CREATE_ROLE:
				Log.d(SDKDefines.getTag(), 
						String.format("Invoke HJWrapper.gaeaSubmitExtendData:%s data:%s", 
								"createRole", jobj.toString()));
				HJWrapper.getInstance().gaeaSubmitExtendData(SDKAgent.getActivity(), 
						"createRole", jobj);
				break;
			case LOGIN_ROLE:
				Log.d(SDKDefines.getTag(), 
						String.format("Invoke HJWrapper.gaeaSubmitExtendData:%s data:%s", 
								"loginRole", jobj.toString()));
				HJWrapper.getInstance().gaeaSubmitExtendData(SDKAgent.getActivity(), 
						"loginRole", jobj);
				break;
			case UPGRADE_ROLE:
				Log.d(SDKDefines.getTag(), 
						String.format("Invoke HJWrapper.gaeaSubmitExtendData:%s data:%s", 
								"upgradeRole", jobj.toString()));
				HJWrapper.getInstance().gaeaSubmitExtendData(SDKAgent.getActivity(), 
						"upgradeRole", jobj);
				break;
			default:
				Log.e(SDKDefines.getTag(), "submit role with error type:" + action);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout() {
		// Login is re-enabled before the SDK confirms, so popupLogin works even if no logout
		// callback arrives.
		setEnableLogin(true);
		addAction(SDKDefines.ACTION_LOGOUT);
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.logout()");
		HJWrapper.getInstance().logout();
	}

	@Override
	public void exitGame() {
		// The bit is cleared by the exit result codes or by the next onResume.
		addAction(SDKDefines.ACTION_EXIT_GAME);
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.exitGame()");
		HJWrapper.getInstance().exitGame();
	}

	@Override
	public boolean isReady() {
		return mReady;
	}

	@Override
	public void onCreate(final Activity act) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.init()");
		HJWrapper.getInstance().init(act, mResultDispatch);
	}
	
	@Override
	public void onStart(Activity act) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onStart()");
		HJWrapper.getInstance().onStart(act);
	}
	
	@Override
	public void onResume(final Activity act) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onResume()");
		HJWrapper.getInstance().onResume(act);
		// Coming back to the foreground also clears a pending exit, so the bit does not linger
		// when no exit result arrived.
		removeAction(SDKDefines.ACTION_EXIT_GAME);
	}
	
	@Override
	public void onRestart(Activity act) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onRestart()");
		HJWrapper.getInstance().onRestart(act);
	}

	@Override	
	public void onPause(final Activity act) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onPuse()");
		HJWrapper.getInstance().onPause(act);
	}

	@Override
	public void onStop(Activity act) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onStop()");
		HJWrapper.getInstance().onStop(act);
	}

	@Override
	public void onDestroy(final Activity act) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onDestroy()");
		HJWrapper.getInstance().onDestroy(act);
	}

	@Override
	public void onNewIntent(Activity act, Intent intent) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onNewIntent()");
		HJWrapper.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onActivityResult()");
		HJWrapper.getInstance().onActivityResult(act, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Activity act, Configuration newConfig) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onConfigurationChanged()");
		HJWrapper.getInstance().onConfigurationChanged(act);
	}

	@Override
	public void onSaveInstanceState(Activity act, Bundle outState) {
		Log.d(SDKDefines.getTag(), "Invoke HJWrapper.onSaveInstanceState()");
		HJWrapper.getInstance().onSaveInstanceState(outState);
	}
	
	/**
	 * code and channelId are written as strings and a null message becomes "". User fields appear
	 * only when non-null, so the engine must allow for missing keys.
	 */
	public static String packMsg(int code, String message, HJUserInfo uinfo) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("code", String.valueOf(code));
			jobj.put("channelId", String.valueOf(SDKDefines.getChannelId()));
			jobj.put("msg", message == null? "":message);
			if(uinfo != null) {
				if(uinfo.getUserId() != null)
					jobj.put("userId", uinfo.getUserId());
				if(uinfo.getAppId() != null)
					jobj.put("appId", uinfo.getAppId());
				if(uinfo.getChannel() != null)
					jobj.put("channel", uinfo.getChannel());
				if(uinfo.getToken() != null)
					jobj.put("userToken", uinfo.getToken());
				if(uinfo.getExt() != null)
					jobj.put("ext", uinfo.getExt());
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	@Override
	public Runnable getPayExecutor(String orderInfo) {
		// Each call builds a new executor, and the caller chooses when and on which thread it
		// runs.
		return new HJPayExecutor(this, orderInfo);
	}
}
