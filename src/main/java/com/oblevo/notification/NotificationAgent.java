/*
 * Binds to PushNotificationService, keeps the remote IApns interface it returns, and offers static
 * helpers that forward notification calls to that interface. The helpers go through the shared
 * mInstance, so they reach the service only after mInstance is set and onServiceConnected has
 * delivered the binder. Otherwise each helper does nothing or returns null. Remote failures are
 * printed and swallowed, so a caller cannot tell a failed call from an unconnected one.
 */
package com.oblevo.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oblevo.plugin.SDKDefines;

/**
 * 远程消息推送
 */
public class NotificationAgent implements ServiceConnection
{
	/**
	 * Shared instance that every static helper reads. While it is null, each helper is a no-op.
	 */
	public static NotificationAgent mInstance;
	private IApns mServe;
	private boolean mConnected;
	
	public boolean isConnected()
	{
		return this.mConnected;
	}
	
	/**
	 * 连接远程服务
	 */
	public void bindService(Context context)
	{
		if(context == null)
		{
			return;
		}
		
		// mConnected is set only when onServiceConnected arrives, not by this call.
		if(this.isConnected() == false)
		{
			Intent intent = new Intent(context, PushNotificationService.class);
			
			context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 如果之前连接过服务，则断开连接。
	 */
	public void unbindService(Context context)
	{
		if(context == null)
		{
			return;
		}
		
		if(this.isConnected())
		{
			// The flag is cleared before unbinding, so a second call straight after does nothing.
			this.mConnected = false;
			Log.d(SDKDefines.getTag(), "disconnect from service:" + this.mServe);
			context.unbindService(this);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		this.mConnected = true;
		// asInterface wraps the binder as the IApns interface that the helpers call.
		this.mServe = IApns.Stub.asInterface(service);
		Log.d(SDKDefines.getTag(), "connect to service:" + this.mServe);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Log.d(SDKDefines.getTag(), "disconnect from service:" + this.mServe);
		this.mServe = null;
		this.mConnected = false;
	}

	/**
	 * 获取连接后的远程服务
	 */
	public IApns getServe()
	{
		return this.mServe;
	}

	
	//////////////////////////////////////////////////////////////////////////////
	// shared function
	//////////////////////////////////////////////////////////////////////////////
	
	public static void scheduleLocalNotifications(String ntfJson)
	{
		IApns pns = mInstance == null ? null : mInstance.mServe; 
		// A null or empty JSON string is not sent.
		if(pns != null && ntfJson != null && ntfJson.length() > 0)
		{
			try
			{
				pns.scheduleNotifications(ntfJson);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void cancelLocalNotifications(int[] ids)
	{
		IApns serv = mInstance == null ? null : mInstance.mServe;
		
		if(serv != null && ids != null)
		{
			// Each id is cancelled with its own remote call. A RemoteException on one id is
			// printed, and the remaining ids are still tried.
			for (int i = 0; i < ids.length; i++)
			{
				try
				{
					serv.cancelNotificaiton(ids[i]);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static String findLocalNotification(int id)
	{
		IApns serv = mInstance == null ? null : mInstance.mServe;
		
		// Stays null when not connected or when the remote call fails.
		String s = null;
		if(serv != null)
		{
			try
			{
				s = serv.getNotification(id);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		return s;
	}

	public static String findAllNotifications()
	{
		IApns serv = mInstance == null ? null : mInstance.mServe;
		
		String s = null;
		
		if(serv != null)
		{
			try
			{
				s = serv.getAllNotifications();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		return s;
	}
	

	public static void registerForRemoteNotifications()
	{
		IApns serv = mInstance == null ? null : mInstance.mServe;
		
		if(serv != null)
		{
			try
			{
				serv.registerRemoteNotifications();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void updateRemoteNotificationTag(String oldTag, String newTag)
	{
		IApns serv = mInstance == null ? null : mInstance.mServe;
		
		if(serv != null)
		{
			try
			{
				serv.updateRemoteNotificationTag(oldTag, newTag);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static String getDeviceToken()
	{
		IApns serv = mInstance == null ? null : mInstance.mServe;
		
		String s = null;
		if(serv != null)
		{
			try
			{
				s = serv.getDeviceToken();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		return s;
	}
}
