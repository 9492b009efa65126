package org.zennetra.client;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import com.velbeno.clientcommon.util.ParamUtils;

import org.zennetra.c.e_2;
import org.zennetra.c.i;
import org.zennetra.c.t;
import org.zennetra.c.u;

public class XmppManager {
    private static final String TAG = LogUtil.getTag(XmppManager.class);

    private NotificationService.TaskSubmitter taskSubmitter;
    private NotificationService.ServiceCounter counter;
    private t connection;
    private String username;
    private final String password = "PUSH_PASSWORD_PLACEHOLDER";
    private Future<?> currentTask;
    private e_2 connectionListener;
    private i packetListener;
    private Context context; // NotificationService
    private boolean busy;
    private Handler handler;
    private List<Runnable> pendingTasks;
    private Thread reconnectThread;

    public XmppManager(NotificationService notificationService, String username) {
    	busy = false;
        context = notificationService;
        taskSubmitter = notificationService.getTaskSubmitter();
        counter = notificationService.getCounter();
        connectionListener = new ConnectionListener(this);
        packetListener = new NotificationPacketListener(this);
        handler = new Handler();
        pendingTasks = new ArrayList<Runnable>();
        reconnectThread = new ReconnectTask(this);
        
        this.username = username;
    }

    public Context getContext() {
        return context;
    }

    public void connect2() {
    	Log.d(TAG, "connect()...");
    	LogUtil.appendLog(TAG, "connect()...");
         
        ConnectTask connectThread = new ConnectTask();
        new Thread(connectThread).start();
    }

    public void disconnect2() {
        Log.d(TAG, "disconnect()...");
        terminatePersistentConnection2();
        if (this.reconnectThread != null)
        this.reconnectThread.interrupt();
    }

    public void terminatePersistentConnection2() {
        Log.d(TAG, "terminatePersistentConnection()...");
        Runnable runnable = new Runnable() {
            final XmppManager manager = XmppManager.this;

            public void run() {
                if (manager.isConnected()) {
                    Log.d(TAG, "terminatePersistentConnection()... run()");
                    manager.getConnection().a(manager.getPacketListener());
                    manager.getConnection().h();
                }
                manager.runNextTask();
            }
        };
        addTask2(runnable);
    }

    public t getConnection() {
        return connection;
    }

    public void setConnection(t connection) {
        this.connection = connection;
    }

    public e_2 getConnectionListener() {
        return connectionListener;
    }

    public i getPacketListener() {
        return packetListener;
    }

    public Handler getHandler() {
        return handler;
    }

    public void runNextTask() {
        Log.d(TAG, "runTask()...");
        synchronized (pendingTasks) {
            busy = false;
            currentTask = null;
            if (!pendingTasks.isEmpty()) {
                // Get the next task
            	Runnable runnable = pendingTasks.get(0);
                pendingTasks.remove(0);
                busy = true;
                currentTask = taskSubmitter.submit2(runnable);
                if (currentTask == null) {
                    counter.decrement();
                }
            }
        }
        counter.decrement();
        Log.d(TAG, "runTask()...done");
    }

    private boolean isConnected() {
        return connection != null && connection.e();
    }

    private boolean isLoggedIn() {
        return connection != null && connection.e() && connection.o();
    }

    private void addTask2(Runnable runnable) {
    	Log.d(TAG, "addTask(runnable)...");
        counter.increment();
        synchronized (pendingTasks) {
            if (pendingTasks.isEmpty() && !busy) {
                busy = true;
                currentTask = taskSubmitter.submit2(runnable);
                if (currentTask == null) {
                    counter.decrement();
                }
            } else {
                pendingTasks.add(runnable);
            }
        }
        Log.d(TAG, "addTask(runnable)... done");
    }
    
	public String getUsername() {
		return username;
	}
	
    private class ConnectTask implements Runnable {
        final XmppManager owner = XmppManager.this;
        final XmppManager manager = XmppManager.this;

        ConnectTask() {
        }

        public void run() {
            Log.i(TAG, "ConnectTask.run()...");
            
            MessagePoller.lastMessageTime = System.currentTimeMillis();
            MessagePoller.getInstance().startPolling(manager.getContext(), manager.getUsername(), 120000L);

            if (!manager.isConnected()) {
            	Log.d(TAG, "主机xmppHost：" + ServerConfig.xmppHost);
				String ip = ServerConfig.xmppHost;

				if (ParamUtils.isEmpty(ip)) {
					ip = ServerConfig.xmppHost;
				}
				Log.i(TAG, "主机："+ ip);
            	
	            org.zennetra.c.c_2 config = new org.zennetra.c.c_2(ip, ServerConfig.xmppPort);
	            config.a(org.zennetra.c.c_2.a_2.disabled);
	            config.c(false);
	            config.b(false);
	            Log.d(TAG, "端口：" + ServerConfig.xmppPort);
	            LogUtil.appendLog(TAG, "主机：" + ip);
	            LogUtil.appendLog(TAG, "端口：" + ServerConfig.xmppPort);
	            // Create a connection
	            t connection = new t(config);
	            manager.setConnection(connection);

                try {
                    connection.u();
                    Log.i(TAG, "XMPP connected successfully");
                    // packet provider
                    org.zennetra.c.d.c_2.a().a("notification",
                            "androidpn:iq:notification", new NotificationIqParser());
                    LoginTask loginTask = owner.new LoginTask();
                    new Thread(loginTask).start();
                } catch (u e) {
                    Log.e(TAG, "XMPP connection failed", e);
                    
                    LogUtil.appendLog(TAG, "XMPP connection failed"+e.getMessage());
                    
                    MessagePoller.getInstance().startPolling(manager.getContext(), manager.getUsername(), 0);
                }
            } else {
            	Log.i(TAG, "XMPP connected already");
            	LogUtil.appendLog(TAG, "XMPP connected already");
            }
        }
    }

    private class LoginTask implements Runnable {
        final XmppManager owner = XmppManager.this;
        final XmppManager manager = XmppManager.this;

        LoginTask() {
        }

        public void run() {
        	Log.i(TAG, "LoginTask.run()...");

            if (!manager.isLoggedIn()) {
                // Login
                try {
                	Log.d(TAG, "push登录用户名：" + DeviceIdUtil.encode(owner.username));
                	LogUtil.appendLog(TAG, "push登录用户名：" + DeviceIdUtil.encode(owner.username));
                	
                	Log.d(TAG, "push登录密码：******");
                    manager.getConnection().a(DeviceIdUtil.encode(owner.username), password,
                    	"AndroidpnClient");
                    Log.d(TAG, "登录成功!");
                    LogUtil.appendLog(TAG, "登录成功!");

                    if (owner.reconnectThread != null) {
						owner.reconnectThread.interrupt();
					}

                    if (manager.getConnectionListener() != null) {
						manager.getConnection().a(
								manager.getConnectionListener());
					}

                    org.zennetra.c.b.c_2 filter = new org.zennetra.c.b.c_2(
                            NotificationIq.class);
                    i packetListener = manager.getPacketListener();
                    owner.connection.a(packetListener, filter);
                    owner.getConnection().v();

                    manager.runNextTask();
                } 
                catch (u e) {
                	Log.e(TAG, "LoginTask.run()... xmpp error");
                	Log.e(TAG, "Failed to login to xmpp server. Caused by: "
                            + e.getMessage());
                    
                    LogUtil.appendLog(TAG,"Failed to login to xmpp server. Caused by: "+ e.getMessage());
                    MessagePoller.getInstance().startPolling(manager.getContext(), manager.getUsername(), 0);
                } 
                catch (Exception e) {
                	Log.e(TAG, "LoginTask.run()... other error");
                    Log.e(TAG, "Failed to login to xmpp server. Caused by: "
                            + e.getMessage());
                    MessagePoller.getInstance().startPolling(manager.getContext(), manager.getUsername(), 0);
                } 
            } else {
                Log.i(TAG, "Logged in already");
            }

        }
    }
}
