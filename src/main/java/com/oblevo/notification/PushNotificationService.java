/*
 * Keeps a schedule of local notifications, posts them to the status bar, reacts when the user taps
 * one, and relays remote push registration and tags through JPush. Other processes reach it
 * through the IApns binder, which parses JSON strings into LocalNotification objects and hands
 * them to the LocalNotificationSchedule built in onCreate. notifyNotification posts one
 * notification whose tap intent restarts this service with the notification JSON as an extra.
 * onStartCommand then passes that JSON to listeners, an optional broadcast and an optional
 * launcher activity. Tag edits collect in mTags and are uploaded as one batch by doScheduledTask
 * about two seconds after a pending change, guarded by mTagChanged and mOnSchedule.
 */
package com.oblevo.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.oblevo.utils.SEUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IScheduledTask because it passes itself to scheduleTask, which makes the schedule the
 * caller of doScheduledTask for the delayed tag upload.
 */
public class PushNotificationService extends Service implements IScheduledTask {
	public static final String TAG = "PNS";	
	/**
	 * Action codes for setRemoteNotificationTag; any other value leaves mTags as it is, but a
	 * change still pending is queued for upload.
	 */
	public static final int REMOTE_TAG_CLEAR = 1;
	public static final int REMOTE_TAG_ADD = 2;
	public static final int REMOTE_TAG_DELETE = 3;
	
	private NServiceBinder mBinder;	
	private LocalNotificationSchedule mLocalSchedule;
	private NotificationManager mManager;
	
	/**
	 * These four are filled from manifest meta-data in onCreate and stay null when their key is
	 * absent; a null or empty value skips that step.
	 */
	private String clickNtfLauncher;
	private String notifyNtfBroadcast;
	private String clickNtfBroadcast;
	private String cancelNtfBroadcast;
	/**
	 * Created on the first addPNSListener; stays null until then, so every loop over it checks for
	 * null first.
	 */
	private HashSet<PNSListener> mListeners;
	
	/**
	 * Set on the first registerRemoteNotifications and never reset, so JPush init and receiver
	 * registration happen once per service instance.
	 */
	private boolean mRemoteRegister;
	/**
	 * mTagChanged is true while tag edits have not been sent; mOnSchedule is true while an upload
	 * task is queued, so a second one is not queued.
	 */
	private boolean mTagChanged;
	private boolean mOnSchedule;
	private HashSet<String> mTags;
	private boolean toastMsg;
	private BroadcastReceiver mScreenReceiver;
	private BroadcastReceiver mPushReceiver;
	
	/**
	 * Backed by a HashSet, so adding an equal listener twice keeps one entry.
	 */
	public void addPNSListener(PNSListener listener) {
		if (mListeners == null)
			mListeners = new HashSet<PNSListener>();
		
		mListeners.add(listener);
	}
	
	public void removePNSListener(PNSListener listener) {
		if (mListeners != null)
			mListeners.remove(listener);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// One binder is created on the first bind and returned for every later bind.
		if (mBinder == null) {
			mBinder = new NServiceBinder();
		}
		Log.d(TAG,"bind by:"+intent);
		return mBinder;
	}

	/**
	 * Each call looks up the schedule and does nothing, or returns null or an empty array, when
	 * there is none, as after onDestroy clears it.
	 */
	public class NServiceBinder extends IApns.Stub {
		public PushNotificationService getService() {
			return PushNotificationService.this;
		}
		
		public LocalNotificationSchedule getSchedule() {
			PushNotificationService service = getService();
			return service == null ? null : service.getLocalSchedule();
		}

		@Override
		public void scheduleNotification(String jsonNtf) throws RemoteException {
			LocalNotificationSchedule schedule = getSchedule();

			if (schedule != null) {
				// Bad JSON or a bad date is only logged; the remote caller sees no error and
				// nothing is scheduled.
				try {
					JSONObject jobj = new JSONObject(jsonNtf);
					LocalNotification ntf = new LocalNotification(jobj);
					schedule.scheduleNotification(ntf, ntf.durable);
				}
				catch (JSONException e) {
					e.printStackTrace();					
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void scheduleNotifications(String jarrayNtfs) throws RemoteException {
			LocalNotificationSchedule schedule = getSchedule();

			if (schedule != null) {
				try {
					JSONArray jarr = new JSONArray(jarrayNtfs);
					LocalNotification ntf;
					boolean durable = false;					
					// Walks the batch from last to first, so index 0 is scheduled last and is the
					// only call that may persist. With three entries where only index 2 is
					// durable, the flags passed are false, false, true. An index 0 with a bad date
					// persists the batch without itself.
					for (int i = jarr.length() - 1; i >= 0; i--) {
						try {
							ntf = new LocalNotification(jarr.getJSONObject(i));
							durable |= ntf.durable; // persist only once, with the last notification of the batch
							schedule.scheduleNotification(ntf, durable && i == 0);
						} catch (ParseException e) {			
							e.printStackTrace();
							if (durable && i == 0)
								schedule.persistant();
						}
					}					
				} catch (JSONException e) {
					e.printStackTrace();					
				}				
			}
		}

		@Override
		public String getNotification(int ntfId) throws RemoteException {
			// Stays null when there is no schedule or no notification with this id.
			String s = null;
			LocalNotificationSchedule schedule = getSchedule();
			if (schedule != null) {
				LocalNotification ntf = schedule.getNotification(ntfId);		
				if (ntf != null)
					s = ntf.toJsonObject().toString();			
			}
			
			return s;
		}

		@Override
		public String getAllNotifications() throws RemoteException {
			// Returns "[]" when there is no schedule.
			JSONArray jarr = new JSONArray();
			LocalNotificationSchedule schedule = getSchedule();
			
			if (schedule != null) {
				ArrayList<LocalNotification> lst = schedule.getScheduledNotifications();
				for (int i = 0; i < lst.size(); i++) {
					jarr.put(lst.get(i).toJsonObject());
				}
			}

			return jarr.toString();
		}

		@Override
		public void cancelNotificaiton(int ntfId) throws RemoteException {
			LocalNotificationSchedule schedule = getSchedule();	
			if (schedule != null) {
				schedule.cancelNotification(ntfId);
			}
		}

		@Override
		public String getDeviceToken() throws RemoteException {
			return JPushInterface.getRegistrationID(PushNotificationService.this);	
		}

		@Override
		public void registerRemoteNotifications() throws RemoteException {
			PushNotificationService.this.registerRemoteNotifications();
		}

		@Override
		public void updateRemoteNotificationTag(String oldTag, String newTag) throws RemoteException {
			PushNotificationService.this.updateRemoteNotificationTag(oldTag, newTag);
		}

		@Override
		public void setRemoteNotificationTag(int action, String tags) throws RemoteException {
			PushNotificationService.this.setRemoteNotificationTag(action, tags);
		}
	}
	
	@Override
	public void onCreate() {		
		super.onCreate();
		
		// Default pulse of 300000 ms, five minutes, passed to the schedule unless the manifest
		// overrides it.
		long sleepTime = 300000L;
		PackageManager pmgr = getPackageManager();
		// When the service has no meta-data, metaData is null and the first containsKey throws;
		// the catch logs it, the fields keep their defaults and the schedule is still built.
		try {
			final ServiceInfo sInfo = pmgr.getServiceInfo(new ComponentName(getApplicationContext(), PushNotificationService.class), PackageManager.GET_META_DATA);					
			String key = "notification.launch";
			if (sInfo.metaData.containsKey(key)) {
				clickNtfLauncher = sInfo.metaData.getString(key);
			}
			key = "notification.notify.broadcast";
			if (sInfo.metaData.containsKey(key)) {
				notifyNtfBroadcast = sInfo.metaData.getString(key);
			}
			key = "notification.click.broadcast";
			if (sInfo.metaData.containsKey(key)) {
				clickNtfBroadcast = sInfo.metaData.getString(key);
			}
			key = "notification.cancel.broadcast";
			if (sInfo.metaData.containsKey(key)) {
				cancelNtfBroadcast = sInfo.metaData.getString(key);
			}
			
			key = "notification.pulse";
			if (sInfo.metaData.containsKey(key)) {
				// A plain number in the manifest comes as an Integer.
				sleepTime = ((Number) sInfo.metaData.get(key)).longValue();
			}
			
			key = "notification.toast";
			if (sInfo.metaData.containsKey(key)) {
				toastMsg = sInfo.metaData.getBoolean(key);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());			
		} 
		Log.d(TAG,"PushNotificationService created.");
		
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mLocalSchedule = new LocalNotificationSchedule(this, sleepTime);
		// Loads notifications saved earlier from the same preferences file that
		// getDefaultSharedPreferences opens.
		mLocalSchedule.restoreScheduled(getDefaultSharedPreferences());
		
		mScreenReceiver = new PNSBroadcastReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);		
		registerReceiver(mScreenReceiver, filter);
	}	
	
	/**
	 * With START_STICKY the system may restart the service with a null intent, which is why every
	 * use of intent is guarded.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (toastMsg) {
			Toast toast = Toast.makeText(this, "pns start command:"+(intent == null? "" : intent.getAction()), Toast.LENGTH_LONG);
			toast.show();
		}
		
		if (intent != null) {
			LocalNotification ntf = null;			
			String info = intent.getStringExtra("notification");
			// The "notification" extra is the JSON that notifyNotification puts into the tap
			// intent; if it does not parse, no listener, broadcast or launch happens.
			if (info != null) {
				try {
					ntf = new LocalNotification(new JSONObject(info));
				} catch (Exception e) {
					e.printStackTrace();
					ntf = null;
				}
			}									
		
			if (ntf != null) {
				if (mListeners != null && mListeners.size() > 0) {
					for (PNSListener listener : mListeners) {
						listener.onClickLocalNotification(ntf);
					}
				}
				
				if (clickNtfBroadcast != null && clickNtfBroadcast.length() > 0) {
					Intent broadIntent = new Intent(clickNtfBroadcast);
					// Forwards the original JSON string, not a re-serialized copy of ntf.
					broadIntent.putExtra("notification", info);
					sendBroadcast(broadIntent);
					Log.d(TAG, "broadcast:" + clickNtfBroadcast);
				}
				
				if (clickNtfLauncher != null && clickNtfLauncher.length() > 0) {
					Intent appIntent = new Intent(Intent.ACTION_MAIN);																
					appIntent.addCategory(Intent.CATEGORY_LAUNCHER);													
					// The class name from meta-data is resolved inside this app's own package.
					appIntent.setComponent(new ComponentName(this.getApplicationContext().getPackageName(),			 
							clickNtfLauncher));
					appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);						
					getApplicationContext().startActivity(appIntent);
					Log.d(TAG, "launch activity:" + clickNtfLauncher);
				}
				
				mLocalSchedule.fixFireTime(ntf.id);
				Log.d(TAG,"PushNotificationService start with "+info);
			}
			else {
				Log.d(TAG,"PushNotificationService start without notification.");
			}
		}
		
		return Service.START_STICKY;		
	}

	@Override
	public void onDestroy() {	
		// Persists and stops the schedule before clearing the field, so binder calls arriving
		// later find no schedule.
		if (mLocalSchedule != null)
			mLocalSchedule.persistantAndStop();
		mLocalSchedule =null;
		NotificationAgent.mInstance = null;
		unregisterReceiver(mScreenReceiver);
		// Only non-null when registerRemoteNotifications ran, since that is the only place it is
		// registered.
		if (mPushReceiver != null)
			unregisterReceiver(mPushReceiver);
		
		mManager = null;
		Log.d(TAG,"PushNotificationService destroyed.");	
		if (toastMsg) {
			Toast toast = Toast.makeText(this, "pns destroied", Toast.LENGTH_LONG);
			toast.show();
		}
		
		super.onDestroy();
	}
	
	public void registerRemoteNotifications() {
		if (!mRemoteRegister) {
			mRemoteRegister = true;
			JPushInterface.setDebugMode(false); 	
		    JPushInterface.init(this);     		

			mPushReceiver = new BroadcastReceiver(){
				public void onReceive(Context context, Intent intent) {
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction(JPushInterface.ACTION_REGISTRATION_ID);
			filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);

			registerReceiver(mPushReceiver, filter);
		}						
	}
	
	public void updateRemoteNotificationTag(String oldTag, String newTag) {
		if (mTags == null) {
			mTags = new HashSet<String>();
		}
		
		// Removing oldTag marks a change even when it was not in the set, unlike the add below,
		// which checks add's result; updateRemoteNotificationTag("a", null) on an empty set still
		// queues an upload.
		if (oldTag != null && oldTag.length() > 0) {
			mTags.remove(oldTag);
			
			mTagChanged = true;
		}
		
		if (newTag != null && newTag.length() > 0) {
			if (mTags.add(newTag)) {
				mTagChanged = true;
			}
		}
			
		// Queues one upload 2000 ms ahead only when none is pending; mOnSchedule takes
		// scheduleTask's result, so a false return lets the next edit try again.
		if (mTagChanged && !mOnSchedule && mLocalSchedule != null)
			mOnSchedule = mLocalSchedule.scheduleTask(System.currentTimeMillis() + 2000L, this);
	}
	
	public void setRemoteNotificationTag(int action, String tags) {
		if (mTags == null) {
			mTags = new HashSet<String>();
		}
		switch (action) {
		case REMOTE_TAG_CLEAR: {
			// Clearing counts as a change only when there were tags to drop; a change still
			// waiting for its upload stays.
			mTagChanged |= mTags.size() > 0;
			mTags.clear();
			
			break;
		}
		case REMOTE_TAG_ADD: {
			// A null or empty split result leaves mTags as it is.
			String[] tagArr = SEUtils.splitString(tags);
			
			if (tagArr != null && tagArr.length > 0) {
				for (int i = 0; i < tagArr.length; i++) {
					if (mTags.add(tagArr[i])) {
						mTagChanged = true;
					}
				}
			}
			break;
		}
		case REMOTE_TAG_DELETE: {
			String[] tagArr = SEUtils.splitString(tags);
			
			if (tagArr != null && tagArr.length > 0) {
				for (int i = 0; i < tagArr.length; i++) {
					if (mTags.remove(tagArr[i])) {
						mTagChanged = true;
					}
				}
			}
			
			break;
		}
		}	
	
		if (mTagChanged && !mOnSchedule && mLocalSchedule != null)
			mOnSchedule = mLocalSchedule.scheduleTask(System.currentTimeMillis() + 2000L, this);
	}
	
	public LocalNotificationSchedule getLocalSchedule() {
		return mLocalSchedule;
	}
	
	public void notifyNotification(LocalNotification ntf) {
		try {
			// Raised before serializing, so the JSON and the SOUND_FIRST check both see the new
			// count; the first post has fireCount 1.
			ntf.fireCount ++;
			String ninfo = ntf.toJsonObject().toString();
			
			Intent clickIntent = new Intent(getApplicationContext(), PushNotificationService.class);							
			clickIntent.setPackage(getPackageName());
			clickIntent.putExtra("notification", ninfo);
			// Request code ntf.id with FLAG_UPDATE_CURRENT gives each id its own PendingIntent
			// carrying the latest JSON; a repost of the same id replaces its extras.
			PendingIntent clickPendingIntent = PendingIntent.getService(getApplicationContext(), ntf.id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Falls back to the drawable named "app_icon", also when alertIcon names none.
			// getIdentifier returns 0 when no such resource exists.
			int icon = getResources().getIdentifier(ntf.alertIcon == null ? "app_icon" : ntf.alertIcon, "drawable", getPackageName());				
			if (icon == 0)
				icon = getResources().getIdentifier("app_icon", "drawable", getPackageName());
			Notification.Builder builder = new Notification.Builder(getApplicationContext());
			if (ntf.soundType == LocalNotification.SOUND_ALWAYS || (ntf.fireCount == 1 && ntf.soundType == LocalNotification.SOUND_FIRST)) {
				builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
			}
			builder.setSmallIcon(icon);
			builder.setTicker(ntf.alertActoin);
			builder.setContentTitle(ntf.alertActoin);
			builder.setContentText(ntf.alertBody);
			builder.setNumber(ntf.badgeNum);
			builder.setWhen(ntf.fireTime);
			builder.setAutoCancel(true);
			builder.setContentIntent(clickPendingIntent);
			if (cancelNtfBroadcast != null && cancelNtfBroadcast.length() > 0) {
				Intent deleteIntent = new Intent(cancelNtfBroadcast);
				deleteIntent.putExtra("notification", ninfo);
				// FLAG_CANCEL_CURRENT drops an earlier delete intent for this id before making a
				// new one.
				PendingIntent deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), ntf.id, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.setDeleteIntent(deletePendingIntent);
			}
            
			// Posting with ntf.id replaces a notification already shown under the same id.
			mManager.notify(ntf.id, builder.build());		
			if (mListeners != null && mListeners.size() > 0) {
				for (PNSListener listener : mListeners) {
					listener.onNotifyLocalNotification(ntf);
				}
			}
			
			if (notifyNtfBroadcast != null && notifyNtfBroadcast.length() > 0) {
				Intent notifyIntent = new Intent(notifyNtfBroadcast);
				notifyIntent.putExtra("notification", ninfo);
				sendBroadcast(notifyIntent);

			}
						
			Log.d(TAG,"notify:"+ninfo);		 
		} catch (Exception e) {
			Log.e(TAG, e.toString());				
		} 
	}
	
	public NotificationManager getNotificationManager() {
		return mManager;
	}

	public SharedPreferences getDefaultSharedPreferences() {
		// The same file that onCreate passes to restoreScheduled.
		return getSharedPreferences("NOTIFICATION_SERVICE", MODE_PRIVATE);
	}

	@Override
	public void doScheduledTask() {		
		// Sends the whole current tag set, not the edits; after a clear this is an empty set.
		if (mTagChanged) {			
			JPushInterface.setTags(this, mTags, null);
			mTagChanged = false;
		}
		
		// Cleared whether or not anything was sent, so the next edit can queue a new upload.
		mOnSchedule = false;
	}
}
