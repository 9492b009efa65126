/*
 * Shows a login screen whose two buttons create and start a ServiceManager client or stop it, and
 * displays incoming push messages. A broadcast receiver is registered in onStart and unregistered
 * in onDestroy. It listens for one message-received action and writes the notification id, push
 * type and content into the message view. initViews binds the views in onCreate, before any click
 * or broadcast can arrive, and both of those paths read the bound fields.
 */
package org.zennetra.demoapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.demo.app.R;
import org.zennetra.client.LogUtil;
import org.zennetra.client.ServiceManager;

public class DemoAppActivity extends Activity implements android.view.View.OnClickListener
{
    private static final String logTag= LogUtil.getTag(DemoAppActivity.class);
    /**
     * Null until the login button is first pressed; logout checks it, so a logout before any login
     * does nothing.
     */
    ServiceManager client = null;
    private Button loginButton;
    private Button logoutButton;
    private TextView messageView;
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{     
		Log.d("DemoAppActivity","onCreate()...");
		
        super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViews();
      
    }
    @Override
    protected void onStart() {
       
        super.onStart();
		registerPushReceiver();
        
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterPushReceiver();
    }
    private void initViews()
	{
		messageView = (TextView) this.findViewById(R.id.messageTv);
		 loginButton=(Button)this.findViewById(R.id.loginjanBtn);
		 logoutButton=(Button)this.findViewById(R.id.logoutBtn);
		
		loginButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        // Buttons are told apart by comparing view ids, so the two layout ids must differ.
        if(v.getId()==loginButton.getId())
        {
            login();
        }
        else if(v.getId()==logoutButton.getId())
        {

            if(client!=null){
                client.stop();
            }

        }
    }
    private void login(){



        // Each login builds a fresh client with a fixed id string and replaces the earlier
        // reference before starting it.
        client =new ServiceManager(this, "123456");
        client.start();



    }

  private  BroadcastReceiver pushReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.skyworth.qmz.push.action.RECEIVED_MESSAGE")){
                String id=intent.getStringExtra("NOTIFICATION_ID");
                // A missing pushType extra defaults to 0, so the shown text reads "0" rather than
                // failing.
                String pushType=String.valueOf(intent.getIntExtra("pushType", 0));
                String content =intent.getStringExtra("content");
                Log.d(logTag,"notificationId="+id);
                Log.d(logTag,"PushType="+pushType);
               messageView.setText("被监控手机收到信息:id->"+id+",消息类型->"+pushType+",消息内容->"+content);
            }
        }
    };
    private void registerPushReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.skyworth.qmz.push.action.RECEIVED_MESSAGE");
        registerReceiver(pushReceiver, filter);
    }
    private void unregisterPushReceiver(){
        unregisterReceiver(pushReceiver);
    }


}
