package com.oblevo.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Channel plugin contract. The roleType constants below are the only values submitLogin documents.
 */
public interface ChannelDelegate {
	
	public static final int CREATE_ROLE = 1;
	public static final int LOGIN_ROLE = 2;
	public static final int UPGRADE_ROLE = 3;
	
	/**
	 * Init plugin channel.
	 */
	public void initChannel();

	public boolean isReady();
	
	public void setEnableLogin(boolean enable);

	/**
	 * @param gamePayInfo the pay info.
	 */
	public Runnable getPayExecutor(String gamePayInfo);
	
	/**
	 * Pop login view of channel.
	 */
	public void popupLogin();

	
	/**
	 * Tell to channel current login game player info.
	 * 
	 * @param roleType 1-Create Role, 2-Player Login, 3-Level Up
	 */
	public void submitLogin(int roleType);
	
	/**
	 * Exit game.
	 */
	public void exitGame();
	
	/**
	 * Logout channel.
	 */
	public void logout();
	
	
	/**
	 * Each hook takes the host Activity so the channel can mirror that Activity's own lifecycle
	 * callback.
	 */
	public void onCreate(Activity activity);
	public void onNewIntent(Activity activity, Intent intent);
	public void onRestart(Activity activity);
	public void onStart(Activity activity);
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	public void onStop(Activity activity);
	public void onDestroy(Activity activity);
	/**
	 * @see android.app.Activity#onSaveInstanceState(Bundle)
	 */
	public void onSaveInstanceState(Activity activity, Bundle outState);
	/**
	 * @see android.app.Activity#onConfigurationChanged(Configuration)
	 */
	public void onConfigurationChanged(Activity activity, Configuration newConfig);
	/**
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	
}
