/*
 * Runs a foreground service that polls the push endpoint, shows the returned message as a
 * notification and then stops itself. refreshIfDue starts it with the refresh action only when
 * enough time has passed and a network is connected. onStartCommand then sends one request,
 * records the refresh time and schedules a broadcast alarm six hours out. The response callback
 * stores the message ID for the next request's min_id, and a static, lock-guarded pending count
 * decides when stopSelf runs.
 */
package com.bravovio.pushmessage;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.bravovio.image.ImageLoader;
import com.bravovio.pushmessage.model.ApiPushMessages;
import app.prefs.PreferenceStore;
import app.storage.DeviceInfo;
import app.storage.ForegroundServiceHelper;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.concurrent.locks.ReentrantLock;

public class PushService extends Service {
	private static final String TAG = PushService.class.getCanonicalName();
	
	/**
	 * Static, so the lock and pendingCount are shared by every instance of the service;
	 * onTaskFinished stops the service when the count returns to zero.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	private static int pendingCount = 0;
	
	/** 推送消息中使用到的接口 */
	private ResponseCallback responseHandler = new ResponseCallback() {
		@Override
		public void onResponse(WebResponse response) {
			if (response != null && response.result instanceof ApiPushMessages) {
				ApiPushMessages apiResult = (ApiPushMessages)response.result;
				if ("success".equals(apiResult.status) && apiResult.data != null) {
					// 显示消息，并保存最后的消息ID
					ApiPushMessages.MessageData data = apiResult.data;
					// Saved before showing, so the next refresh passes this ID whatever happens
					// with the image load.
					PreferenceStore.putInt("last_push_message_id", data.id);
					showMessage(PushService.this, data.title, data.description, data.imageUrl, data.clickUrl);
				}
			}
			onTaskFinished();
		}
	};
	
	public static void refreshIfDue(Context context, boolean forcePeriod) {
		final long lastRefreshTime = PreferenceStore.getLong("last_refresh_time", 0L);
		// With forcePeriod true the wait is 21,600,000 ms (6 h), otherwise 3,600,000 ms (1 h). The
		// stored time defaults to 0, so a first call always passes this check.
		final long preferPeriod = forcePeriod ? (6 * 3600 * 1000) : (3600 * 1000);
		if (System.currentTimeMillis() < lastRefreshTime + preferPeriod) {
			// 未到下次检测时刻，直接返回
			return;
		}
		
		if (DeviceInfo.isConnected(context)) {
			// 有网络时才启动服务进行刷新
			Intent intent = new Intent(context, PushService.class);
			intent.setAction(PushHelper.getRefreshAction(context));
			ForegroundServiceHelper.startForegroundCompat(context, intent);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		ForegroundServiceHelper.startForeground(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 安排在6小时后的下次检测
	 */
	private void scheduleNextAlarm() {
		Intent pushServiceIntent = new Intent(PushHelper.getRefreshAction(this)).setPackage(getPackageName());
		// Request code 0 and the same flags give the same PendingIntent every time, so set() replaces any
		// earlier pending alarm. The alarm sends a broadcast, not a service start.
		PendingIntent pushPendingIntent = PendingIntent.getBroadcast(this, 0 /*id*/,
				pushServiceIntent, PendingIntent.FLAG_IMMUTABLE);
		// Elapsed realtime plus 21,600,000 ms; unlike wall-clock time, it does not shift when the
		// system clock is changed.
		long triggerAtTime = SystemClock.elapsedRealtime();
		triggerAtTime += 6*3600*1000;  //6小时
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// AlarmManager.ELAPSED_REALTIME：触发时间从系统启动时开始算起（手机睡眠情况下也不例外），
		// 该参数指定了采用相对时间
		am.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, pushPendingIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// 比较Action，是否当前需要进行时钟刷新
			String action = intent.getAction();
			String refreshAction = PushHelper.getRefreshAction(this);
			if (refreshAction.equals(action)) {
				// 和上次刷新时间确认，至少是一分钟之后
				long lastRefreshTime = PreferenceStore.getLong("last_refresh_time", 0L);
				long currentTime = System.currentTimeMillis();
				// A start within 60,000 ms of the stored refresh time sends no request and falls
				// through to stopSelf.
				if (currentTime >= lastRefreshTime + 60 * 1000) {
					// 找到最后已经显示的消息ID
					final int lastMessageId = PreferenceStore.getInt("last_push_message_id", -1);
					
					// 请求从该ID开始的最新消息，每次返回一条
					PushHelper.requestPushMessages(this, lastMessageId, responseHandler);
					
					// 增加一个待完成的请求
					refresh();
					
					// 保存本次刷新时间，并安排下次刷新
					PreferenceStore.putLong("last_refresh_time", currentTime);
					scheduleNextAlarm();
					// Returns without stopSelf; the service stays alive until onTaskFinished
					// brings the pending count to zero.
					return super.onStartCommand(intent, flags, startId);
				}
			}
		}
		
		// 若意图为空，或者不符合刷新要求，则停止服务
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void refresh() {
		// 待完成的数量加一
		adjustPendingCount(1);
	}
	
	private void adjustPendingCount(int offset) {
		lock.lock();
		pendingCount += offset;
		lock.unlock();
	}
	
	private void onTaskFinished() {
		lock.lock();
		pendingCount--;
		// Only a count of exactly zero stops the service, so with several starts in flight it
		// stops after the last response.
		if (pendingCount == 0) {
			stopSelf();
		}
		lock.unlock();
	}
	
	private static void showMessage(final Context context, final String title, final String description,
			final String iconUrl, final String clickUrl) {
		// 如果没有图片链接，直接显示
		if (TextUtils.isEmpty(iconUrl)) {
			// With a null or empty image URL, the notification is posted at once without a bitmap,
			// which selects the BigTextStyle branch.
			postNotification(context, title, description, (Bitmap)null, clickUrl);
			return;
		}
		
		// 显示带有图片的消息
		ImageLoader.loadImage(iconUrl, new ImageLoader.ImageCallback2() {
			@Override
			public void onImageLoaded(String uri, Bitmap bitmap) {
				postNotification(context, title, description, bitmap, clickUrl);
			}
		});
	}
	
	private static void postNotification(Context context, String title, String description,
			Bitmap icon, String clickUrl) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder  = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.notify_icon)
			.setContentTitle(title)
			.setContentText(description)
			.setAutoCancel(true)
		;

        if (icon != null) {
            // 显示 BigStyle 图片
        	NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        	style.setBigContentTitle(title).setSummaryText(description);
            style.bigPicture(icon);
            builder.setStyle(style);
        } else {
            // 只显示 BigStyle 文本
        	NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(description);
            builder.setStyle(style);
        }
		
        // 增加点击意图，由广播接收者处理
		Intent clickIntent = new Intent(PushHelper.getPushMessageAction(context)).setPackage(context.getPackageName());
		clickIntent.putExtra("push_message_url", clickUrl);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so push_message_url is that of the latest notification.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */,
				clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(contentIntent);

		// 最后显示这个消息
		final int notificationId = 1499;
		// The fixed ID makes each new message replace the previous one.
		nm.cancel(notificationId);
		nm.notify(notificationId, builder.build());
	}
}
