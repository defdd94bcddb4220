/*
 * Hosts the Unity player and wires the plugin layers to its lifecycle. onCreate loads manifest
 * settings first, then creates the channel delegate by reflection and registers it with SDKAgent.
 * Each later lifecycle callback is forwarded to that delegate when one exists, and to SDKdata when
 * the analytics flag is on. Forwards go after super for create, start, resume and restart, and
 * before super for pause, stop and destroy. A NotificationAgent is created here, bound on each
 * resume, and unbound and cleared on destroy.
 */
package com.oblevo.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oblevo.notification.NotificationAgent;
import com.unity3d.player.UnityPlayerNativeActivity;

public class MainU3DNativeActivity extends UnityPlayerNativeActivity {
	/**
	 * Null when SDKAgent.initChannel failed, so every forward below is guarded and the activity
	 * still runs without a channel.
	 */
	private ChannelDelegate mChannel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: initChannel reads the channel class name, and enableGata reads the
		// flag, both loaded from metadata here.
		SDKDefines.Init(getApplication());
		Helper.init(this);

		mChannel = SDKAgent.initChannel();
		// The same instance is handed to SDKAgent, so the bridge and the activity drive one
		// delegate.
		SDKAgent.getInstance().Init(this, mChannel);
		if(mChannel != null) mChannel.onCreate(this);

		if(SDKDefines.enableGata()) {
			SDKdata.appOnCreate(getApplication());
			SDKdata.onCreate(this);
		}
		// Replaced on every onCreate; onResume binds it and onDestroy unbinds it and sets it to
		// null, which the resume check relies on.
		NotificationAgent.mInstance = new NotificationAgent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mChannel != null) mChannel.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(mChannel != null) mChannel.onNewIntent(this, intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(mChannel != null) mChannel.onStart(this);
		if(SDKDefines.enableGata())SDKdata.onStart(this);
	}

	@Override
	protected void onDestroy() {
		if(mChannel != null) mChannel.onDestroy(this);
		if(SDKDefines.enableGata())SDKdata.onDestroy(this);

		if(NotificationAgent.mInstance != null) {
			NotificationAgent.mInstance.unbindService(this);
			NotificationAgent.mInstance = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if(mChannel != null) mChannel.onPause(this);
		if(SDKDefines.enableGata())SDKdata.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mChannel != null) mChannel.onResume(this);
		if(SDKDefines.enableGata())SDKdata.onResume(this);

		if(NotificationAgent.mInstance != null) NotificationAgent.mInstance.bindService(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(mChannel != null) mChannel.onRestart(this);
	}

	@Override
	protected void onStop() {
		if(mChannel != null) mChannel.onStop(this);
		if(SDKDefines.enableGata())SDKdata.onStop(this);
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mChannel != null) mChannel.onConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mChannel != null) mChannel.onSaveInstanceState(this, outState);
	}
}
