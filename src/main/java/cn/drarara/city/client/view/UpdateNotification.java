/*
 * Builds and posts status-bar notifications for an app update: a download progress bar, and
 * notifications that start the download service or open an APK installer. Fields are shared
 * between calls. noti_update or noti_install set the id and PendingIntent that showNotification
 * then uses, and show reuses the id from the last of those calls. showProgressBar creates the
 * RemoteViews that ProgressBar_update later changes, so it must be called first.
 */
package cn.drarara.city.client.view;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import cn.drarara.city.client.AppContext;
import cn.drarara.city.client.MainActivity;
import cn.drarara.city.client.R;
import cn.drarara.city.client.services.UpdateDownload;
import cn.drarara.city.client.utils.Constants;

import java.io.File;
import java.util.UUID;

public class UpdateNotification extends ContextWrapper {

	RemoteViews contentView;
	/**
	 * Notification id for showNotification and show. It stays 0 until noti_update or noti_install
	 * sets it.
	 */
	private int index;
	private Intent updateIntent;
	private Notification notification;
	/**
	 * Replaced by noti_update, noti_install, showProgressBar and show, so the one called last
	 * decides what a later showNotification opens.
	 */
	private PendingIntent pendingIntent;
	private NotificationManager notificationManager = null;

	public UpdateNotification(Context base) {
		super(base);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public NotificationManager getNManager() {
		return notificationManager;
	}

	public void noti_update(String url) {
		index = Constants.NOTIFICATION_UPDATE;

		Intent noti = new Intent(AppContext.getInstance().getAppContext(), UpdateDownload.class);
		noti.putExtra("url", url);

		// A random request code keeps this PendingIntent from matching an earlier one built from
		// an equal Intent. FLAG_UPDATE_CURRENT refreshes the extras if one still matches.
		pendingIntent = PendingIntent.getService(AppContext.getInstance().getAppContext(), UUID.randomUUID().hashCode(),
				noti, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void noti_install(File file) {
		index = Constants.NOTIFICATION_INSTALL;
		Log.e("appClient", file.getAbsolutePath());

		Intent install = new Intent();
		// The PendingIntent uses the application context, not an Activity, so the installer has to
		// start in a new task.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setAction(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

		pendingIntent = PendingIntent.getActivity(AppContext.getInstance().getAppContext(),
				UUID.randomUUID().hashCode(), install, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * num is a percent, for example 45 shows "45%" and fills the bar to 45 of 100. At 100 the
	 * notification is posted once more and then cancelled.
	 */
	public void ProgressBar_update(int num) {
		contentView.setTextViewText(R.id.notificationPercent, num + "%");
		contentView.setProgressBar(R.id.notificationProgress, 100, num, false);
		notificationManager.notify(Constants.NOTIFICATION_DOWNLOAD, notification);
		if (num == 100) {
			notificationManager.cancel(Constants.NOTIFICATION_DOWNLOAD);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showProgressBar() {
		// Progress updates post this same layout again under the fixed download id.
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

		updateIntent = new Intent(this, MainActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// This overwrites the shared pendingIntent, so showing a progress bar after noti_install
		// discards the installer intent.
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		Notification.Builder builder = new Notification.Builder(AppContext.getInstance().getAppContext())
				.setAutoCancel(true).setContent(contentView).setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher).setWhen(AppContext.getInstance().getNowTime()).setOngoing(true);
		// Notification.Builder.build() exists only from Jelly Bean, so older releases use
		// getNotification.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.getNotification();
		} else {
			notification = builder.build();
		}
		notificationManager.notify(Constants.NOTIFICATION_DOWNLOAD, notification);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showNotification(String ticker, String title, String msg) {
		Notification.Builder builder = new Notification.Builder(AppContext.getInstance().getAppContext())
				.setAutoCancel(true).setContentTitle(title).setContentText(msg).setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher).setWhen(AppContext.getInstance().getNowTime()).setOngoing(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.getNotification();
		} else {
			notification = builder.build();
		}
		notificationManager.notify(index, notification);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void show(String ticker, String title, String msg, Intent intent) {
		// Unlike showNotification, this builds its own PendingIntent and marks the notification
		// not ongoing, so the user can dismiss it.
		pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(AppContext.getInstance().getAppContext())
				.setAutoCancel(true). // 用户点后自动消失
				setContentTitle(title). // 标题
				setContentText(msg). // 内容
				setTicker(ticker). // 收到信息后状态栏显示的文字信息
				setContentIntent(pendingIntent). // 设置意图
				setSmallIcon(R.drawable.ic_launcher). // 设置状态栏里面的图标
				setWhen(AppContext.getInstance().getNowTime()).setOngoing(false);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.getNotification();
		} else {
			notification = builder.build();
		}
		notificationManager.notify(index, notification);
	}
}
