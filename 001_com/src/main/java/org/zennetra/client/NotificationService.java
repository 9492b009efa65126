package org.zennetra.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NotificationService extends Service {
	private static final String TAG = LogUtil.getTag(NotificationService.class);
	private ExecutorService executor;
	private TaskSubmitter taskSubmitter;
	private NotificationService.ServiceCounter counter;
	private XmppManager xmppManager;
	private String username;

	public NotificationService() {
		this.executor = Executors.newSingleThreadExecutor();
		this.taskSubmitter = new TaskSubmitter(this);
		this.counter = new NotificationService.ServiceCounter(this);
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "push服务创建...");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			Log.i(TAG, "push服务开始...");
			this.username = intent.getStringExtra("username");

			this.xmppManager = new XmppManager(this, username);
			ServerConfig.xmppManager = this.xmppManager;

			this.taskSubmitter.submit(new Runnable() {
				public void run() {
					NotificationService.this.startConnection();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "start service error:" + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "push服务销毁...");
		this.stopPush();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "push服务onBind()...");
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d(TAG, "push服务onRebind()...");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "push服务onUnbind()...");
		return true;
	}

	public ExecutorService getExecutor() {
		return this.executor;
	}

	public NotificationService.TaskSubmitter getTaskSubmitter() {
		return this.taskSubmitter;
	}

	public NotificationService.ServiceCounter getCounter() {
		return this.counter;
	}

	private void startConnection() {
		xmppManager.connect();
	}

	private void stopPush() {
		Log.d(TAG, "PUSH服务停止...");
		if (xmppManager != null) {
			xmppManager.disconnect();
		}
		executor.shutdown();
	}

	public class TaskSubmitter {
		final NotificationService service;

		public TaskSubmitter(NotificationService service) {
			this.service = service;
		}

		public Future submit(Runnable task) {
			Future result = null;
			if (!service.getExecutor().isTerminated()
					&& !service.getExecutor().isShutdown() && task != null) {
				result = service.getExecutor().submit(task);
			}

			return result;
		}
	}

	public class ServiceCounter {
		public int count;
		final NotificationService service;

		public ServiceCounter(NotificationService service) {
			this.service = service;
			this.count = 0;
		}

		public void increment() {
			synchronized (service.getCounter()) {
				++service.getCounter().count;
			}
		}

		public void decrement() {
			synchronized (service.getCounter()) {
				--service.getCounter().count;
			}
		}
	}
}
