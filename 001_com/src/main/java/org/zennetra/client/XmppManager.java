package org.zennetra.client;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import com.velbeno.clientcommon.util.ParamUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;

public class XmppManager {
    private static final String TAG = LogUtil.getTag(XmppManager.class);

    private NotificationService.TaskSubmitter taskSubmitter;
    private NotificationService.ServiceCounter counter;
    private XMPPConnection connection;
    private String username;
    private final String password = "PUSH_PASSWORD_PLACEHOLDER";
    private Future<?> currentTask;
    private org.jivesoftware.smack.ConnectionListener connectionListener;
    private PacketListener packetListener;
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

    public void connect() {
    	Log.d(TAG, "connect()...");
    	LogUtil.appendLog(TAG, "connect()...");
         
        ConnectTask connectThread = new ConnectTask();
        new Thread(connectThread).start();
    }

    public void disconnect() {
        Log.d(TAG, "disconnect()...");
        terminatePersistentConnection();
        if (this.reconnectThread != null)
        this.reconnectThread.interrupt();
    }

    public void terminatePersistentConnection() {
        Log.d(TAG, "terminatePersistentConnection()...");
        Runnable runnable = new Runnable() {
            final XmppManager manager = XmppManager.this;

            public void run() {
                if (manager.isConnected()) {
                    Log.d(TAG, "terminatePersistentConnection()... run()");
                    manager.getConnection().removePacketListener(manager.getPacketListener());
                    manager.getConnection().disconnect();
                }
                manager.runNextTask();
            }
        };
        addTask(runnable);
    }

    public XMPPConnection getConnection() {
        return connection;
    }

    public void setConnection(XMPPConnection connection) {
        this.connection = connection;
    }

    public org.jivesoftware.smack.ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public PacketListener getPacketListener() {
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
                currentTask = taskSubmitter.submit(runnable);
                if (currentTask == null) {
                    counter.decrement();
                }
            }
        }
        counter.decrement();
        Log.d(TAG, "runTask()...done");
    }

    private boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    private boolean isLoggedIn() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    private void addTask(Runnable runnable) {
    	Log.d(TAG, "addTask(runnable)...");
        counter.increment();
        synchronized (pendingTasks) {
            if (pendingTasks.isEmpty() && !busy) {
                busy = true;
                currentTask = taskSubmitter.submit(runnable);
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
            	
	            ConnectionConfiguration config = new ConnectionConfiguration(ip, ServerConfig.xmppPort);
	            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
	            config.setSASLAuthenticationEnabled(false);
	            config.setCompressionEnabled(false);
	            Log.d(TAG, "端口：" + ServerConfig.xmppPort);
	            LogUtil.appendLog(TAG, "主机：" + ip);
	            LogUtil.appendLog(TAG, "端口：" + ServerConfig.xmppPort);
	            // Create a connection
	            XMPPConnection connection = new XMPPConnection(config);
	            manager.setConnection(connection);

                try {
                    connection.connect();
                    Log.i(TAG, "XMPP connected successfully");
                    // packet provider
                    ProviderManager.getInstance().addIQProvider("notification",
                            "androidpn:iq:notification", new NotificationIqParser());
                    LoginTask loginTask = owner.new LoginTask();
                    new Thread(loginTask).start();
                } catch (XMPPException e) {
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
                    manager.getConnection().login(DeviceIdUtil.encode(owner.username), password,
                    	"AndroidpnClient");
                    Log.d(TAG, "登录成功!");
                    LogUtil.appendLog(TAG, "登录成功!");

                    if (owner.reconnectThread != null) {
						owner.reconnectThread.interrupt();
					}

                    if (manager.getConnectionListener() != null) {
						manager.getConnection().addConnectionListener(
								manager.getConnectionListener());
					}

                    PacketTypeFilter filter = new PacketTypeFilter(
                            NotificationIq.class);
                    PacketListener packetListener = manager.getPacketListener();
                    owner.connection.addPacketListener(packetListener, filter);

                    manager.runNextTask();
                } 
                catch (XMPPException e) {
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
