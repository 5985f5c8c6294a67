/*
 * Drives a Bluetooth vehicle-control screen. onCreate builds a six-entry command grid, starts a
 * worker thread, registers a broadcast receiver and picks a device to connect to through
 * BluetoothChatService. It prefers the id saved in the "bluetooth" preferences, then the first row
 * of the bluetooth table. The device id, bus number and a key derived from the stored account and
 * password are kept in fields, and each device switch resets them along with the per-device
 * caches. onActivityResult handles the child screens by request code: 1 picks a device, 3 adds a
 * table row, 4 opens a saved row for editing and 5 saves or deletes it. Back and onDestroy stop
 * the connection, and onResume restarts it when its state is STATE_NONE.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class Bluetooth extends Activity {
	String statusText = null;

	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Null when the phone has no Bluetooth adapter and after Back has stopped it; onResume and
	 * onDestroy check for that before using it.
	 */
	BluetoothChatService connector = null;
	public String databaseName = "bluetooth.sqlite";
	public String tableName = "bluetooth";
	SQLiteDatabase database;
	/**
	 * Built while the object is constructed, so databaseName must stay declared above this line:
	 * field initializers run top to bottom, and moving this line above databaseName would pass
	 * null as the name.
	 */
	final BusDatabaseHelper dbHelper = new BusDatabaseHelper(this, databaseName);
	/**
	 * lastTime, deviceMap and deviceList are reset together whenever deviceId changes and when
	 * Back is pressed, so no cached data from one device is read against another.
	 */
	long lastTime = 0;
	HashMap deviceMap = new HashMap();
	ArrayList deviceList = new ArrayList();
	String deviceId;
	String busNo;
	/**
	 * Built from the ends of the two hashed credentials whenever a device and its stored account
	 * are chosen or added; see the request code 3 branch of onActivityResult.
	 */
	String accountKey;
	private StringBuffer logBuffer;
	private Thread workerThread;
	/**
	 * Set to false in onDestroy and on Back; the worker thread receives this activity through
	 * ConnectionRunnable.
	 */
	boolean running=true;
	private MyReceiver receiver;
	int retryCount=1;
	int reconnectCount=0;
	/**
	 * Set through markResultPending and cleared as soon as request code 3 returns, whatever its
	 * result code.
	 */
	boolean resultPending=false;
	private SimpleAdapter menuAdapter;
	private ArrayList menuItems;
	TextView titleView;
	/**
	 * Turns each byte into two lowercase hex digits. Masking with 0xff gives 0..255, adding 0x100
	 * makes the base-16 text exactly three characters, and substring(1) drops the leading 1. For
	 * example, 0x0A becomes 266, "10a", then "0a", and -1 becomes 511, "1ff", then "ff". An empty
	 * array yields an empty string.
	 */
	public static String toHexString(byte[] b){
		String s = "";
		for(int i=0;i<b.length;i++){
			s += Integer.toString((b[i] & 0x000000ff) +0x00000100,16).substring(1);
		}
		return s;
	}
	// Sets the resultPending flag of the given activity.
	static void markResultPending(Bluetooth bluetooth){
		bluetooth.resultPending = true;
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BluetoothDevice device;
    	switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                String address = data.getExtras()
                                     .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                device = bluetoothAdapter.getRemoteDevice(address);
                // Choosing a device resets the per-device counters and caches before connecting,
                // so nothing from the previously selected device carries over.
                deviceId = address;
                lastTime=0;
                deviceMap.clear();
                deviceList.clear();
                reconnectCount=0;
                
                connector.connect(device);
            }
            break;    
        case 3:
        	resultPending=false;
            if (resultCode == Activity.RESULT_OK) {
            	String txt = data.getExtras().getString("title");
                String username;
				try {
					busNo = txt;
					// Hashes the lowercased account and password; substring(length - 6) needs each
					// hashed string to have at least six characters. busNo is assigned before
					// hashing, so if one of the two caught exceptions is thrown, busNo changes but
					// accountKey and the table do not.
					username = GeoUtils.sha256Hex(data.getExtras().getString("account").toLowerCase());
					String password = GeoUtils.sha256Hex(data.getExtras().getString("password").toLowerCase());
					    // Last six characters of the hashed account followed by the last six of
					    // the hashed password; results ending in "a1b2c3" and "d4e5f6" give the
					    // twelve-character key "a1b2c3d4e5f6".
					    accountKey= username.substring(username.length() - 6, username.length())+password.substring(password.length() - 6, password.length());	
					    database = dbHelper.getWritableDatabase();
					    
				    	if(database.isOpen()) {
				    		// Stores the current deviceId with the typed title as busno and the
				    		// lowercased account and password. The row is written only when the
				    		// helper returns an open database, which is closed right after.
				    		database.execSQL("INSERT INTO bluetooth (deviceid, busno,username,password)"
				    				+"VALUES (?,?,?,?)", new Object[] { deviceId, busNo, data.getExtras().getString("account").toLowerCase(),
				    				data.getExtras().getString("password").toLowerCase() });
				    		database.close();
				    	}
				    	// The title is updated with the new bus number only while already
				    	// connected; otherwise it is left for the connection handler.
				    	if(connector.getState()==BluetoothChatService.STATE_CONNECTED){
				    		titleView.setText(R.string.title_connected_to);
				    		titleView.append(busNo);
				    	}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
                
            }
            break;
        case 4:
            if (resultCode == Activity.RESULT_OK) {
                int type=data.getExtras().getInt("type");
                // Type 1 carries a device address to edit. Its row is looked up and handed to
                // DeviceActivity under the extras busno, account, psw and deviceid with request
                // code 5; nothing happens if no row matches.
                if(type==1){
                	String address = data.getExtras().getString("address");
	                database = dbHelper.getReadableDatabase();
	                Cursor cursor = database.rawQuery("SELECT deviceid,busno,username,password FROM bluetooth where deviceid=?", new String[] { String.valueOf(address) });
	                if(cursor.getCount()>0){
	                	cursor.moveToFirst();
	                	String busno=cursor.getString(1);
	                	String account=cursor.getString(2);
	                	String psw=cursor.getString(3);
	                	
	         	    	Intent intent = new Intent();
	         	    	intent.putExtra("busno", busno);
	         	    	intent.putExtra("account", account);
	         	    	intent.putExtra("psw", psw);
	         	    	intent.putExtra("deviceid", address);
	         	    	intent.setClass(this, DeviceActivity.class);
	         	    	startActivityForResult(intent, 5);
	                	
	                }
	                cursor.close();
	                database.close();
	                
                }else if(type==0){
                	busNo = null;
                	Message message = handler.obtainMessage();
        			message.what = 4;
        			handler.sendMessage(message);
                }
            }
            break;
        case 5:
            if (resultCode == Activity.RESULT_OK) {
            	String deviceid="";
            	try {
            		int type=data.getExtras().getInt("type");
            		// Type 3 is the save result shaped by DeviceActivity.saveDevice. The row for
            		// the returned deviceid is updated in place before the code decides whether
            		// the connection must change.
            		if(type==3){
            			    deviceid = data.getExtras().getString("deviceid");
            			    String txt = data.getExtras().getString("busno");
            			    String username = data.getExtras().getString("account").toLowerCase();
            			    String password = data.getExtras().getString("password").toLowerCase();
            			    database = dbHelper.getWritableDatabase();
    				    	if(database.isOpen()) {
    				    		database.execSQL("UPDATE bluetooth SET busno=?, username=?, password=? WHERE deviceid=?", new Object[] { txt, username, password, deviceid });
    				    		database.close();
    				    	}
    				    	// If the edited device is the one already connected, only the title,
    				    	// busNo and accountKey are refreshed. Otherwise the activity switches
    				    	// to that device: it resets the per-device state, rebuilds the key,
    				    	// saves the id and connects.
    				    	if(deviceid.equals(this.deviceId)&&connector.getState()==BluetoothChatService.STATE_CONNECTED){
    				    		titleView.setText(R.string.title_connected_to);
    				    		titleView.append(txt);
    				    		busNo = txt;
    				    		String username1 = GeoUtils.sha256Hex(username);
    						    String password1 = GeoUtils.sha256Hex(password);
    						    accountKey = username1.substring(username1.length() - 6, password1.length()) + password1.substring(password1.length() - 6, password1.length());
    				    		
    				    	}else{
    				    		this.deviceId = deviceid;
            	                lastTime=0;
            	                reconnectCount=0;
            	                deviceMap.clear();
            	                deviceList.clear();
    				    		busNo = txt;
    				    		String username1 = GeoUtils.sha256Hex(username);
    						    String password1 = GeoUtils.sha256Hex(password);
    						    accountKey = username1.substring(username1.length() - 6, password1.length()) + password1.substring(password1.length() - 6, password1.length());
    				    		// Saving the id here makes the next onCreate pick this device
    				    		// first.
    				    		SharedPreferences settings = getSharedPreferences("bluetooth", MODE_PRIVATE);
    				    		SharedPreferences.Editor editor = settings.edit();
    				    		editor.putString("deviceid", deviceid);
    				    		// 提交所有存入的数据
    				    		editor.commit();
    				    		device = bluetoothAdapter.getRemoteDevice(deviceid);
    				    		connector.connect(device);
    				    	}
            		}else if(type==4){
            			deviceid = data.getExtras().getString("deviceid");
	            		database = dbHelper.getWritableDatabase();
				    	if(database.isOpen()) {
				    		database.execSQL("delete from bluetooth WHERE deviceid=?", new Object[] { deviceid });
				    		database.close();
				    	}
            		}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }
            break;

        }
    }
	/**
	 * Receives what 4 whenever no stored device can be chosen: an empty table in onCreate, or a
	 * type 0 result for request code 4.
	 */
	Handler handler=new BluetoothHandler(this);
	/**
	 * Passed to BluetoothChatService in onCreate.
	 */
	private final Handler uiHandler=new BluetoothMessageHandler(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth);
		
		GridView gridView = (GridView) findViewById(R.id.MenuGridView);

		menuItems = new ArrayList();
		HashMap item = new HashMap();
		item.put("ItemImage", R.drawable.bluetooth_setting);
		item.put("ItemText", "设置");
		HashMap item2 = new HashMap();
		item2.put("ItemImage", R.drawable.bluetooth_lock);
		item2.put("ItemText", "引擎锁上锁");
		HashMap item3 = new HashMap();
		item3.put("ItemImage", R.drawable.bluetooth_unlock);
		item3.put("ItemText", "引擎锁解锁");
		HashMap item4 = new HashMap();
		item4.put("ItemImage", R.drawable.bluetooth_find);
		item4.put("ItemText", "远程寻车");
		HashMap item5 = new HashMap();
		item5.put("ItemImage", R.drawable.bluetooth_lock1);
		item5.put("ItemText", "中控锁上锁");
		HashMap item6 = new HashMap();
		item6.put("ItemImage", R.drawable.bluetooth_unlock1);
		item6.put("ItemText", "中控锁解锁");
		
		// Grid positions follow this add order, not the variable names: item5 and item6 come
		// first, then item2, item3 and item4, and item (the settings entry) is last. Each map
		// supplies the image and text that MenuAdapter binds to ItemImage and ItemText.
		menuItems.add(item5);
		menuItems.add(item6);
		menuItems.add(item2);
		menuItems.add(item3);
		menuItems.add(item4);
		menuItems.add(item);
		menuAdapter = new MenuAdapter(this,this, menuItems,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemText });
		gridView.setAdapter(menuAdapter);

		gridView.setOnItemClickListener(new CommandItemClickListener(this));
		// The worker thread starts before the adapter check below, so it is running even when the
		// activity finishes for lack of Bluetooth.
		workerThread = new Thread(new ConnectionRunnable(this));
	    workerThread.start();
	    
	    receiver=new MyReceiver(this);
		IntentFilter intentFilter=new IntentFilter(); 
		intentFilter.addAction("com.velvalio.broadcast.bluetooth");        
		// Only senders holding the app's BROADCAST permission can deliver to this receiver;
		// onDestroy unregisters it.
		registerReceiver(receiver, intentFilter, "com.velvalio.androidgps.permission.BROADCAST", null);
		titleView =(TextView)findViewById(R.id.title);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		    
		// finish does not end onCreate, so all remaining setup sits in the else branch, and
		// connector stays null on phones without Bluetooth.
		if(bluetoothAdapter == null) {
		        Toast.makeText(this, "手机不支持蓝牙功能", Toast.LENGTH_SHORT).show();
		        finish();
		}else{
		// enable returns before the adapter has finished turning on.
		if(!bluetoothAdapter.isEnabled()) {
		        bluetoothAdapter.enable();            
		}
		connector = new BluetoothChatService(uiHandler);
		logBuffer = new StringBuffer("");
		
		// The saved id is used if it still has a row; otherwise the first table row is used, and
		// if there are none, handler gets what 4. A chosen row resets the per-device state,
		// rebuilds accountKey, saves its id back to preferences and connects.
		SharedPreferences settings = getSharedPreferences("bluetooth", MODE_PRIVATE);
		String deviceid = settings.getString("deviceid", "");
		// An empty string means no id has been saved yet, so the first table row is used directly.
		if(deviceid.equals("")){
		    try{
		    	database = dbHelper.getReadableDatabase();
		        Cursor cursor = database.rawQuery("SELECT deviceid,busno,username,password FROM bluetooth", null);
		        if(cursor.getCount()>0){
		        	cursor.moveToFirst();
		 		    this.deviceId = cursor.getString(0);
	                lastTime=0;
	                reconnectCount=0;
	                deviceMap.clear();
	                deviceList.clear();
		        	busNo = cursor.getString(1);
		        	String account=cursor.getString(2);
		        	String password=cursor.getString(3);
		 		    String username = GeoUtils.sha256Hex(account.toLowerCase());
		 		    String password1 = GeoUtils.sha256Hex(password.toLowerCase());
		 		    this.accountKey = username.substring(username.length() - 6, username.length()) + password1.substring(password1.length() - 6, password1.length());
		 		    SharedPreferences.Editor editor = settings.edit();
		    	    editor.putString("deviceid", this.deviceId);
		    	   // 提交所有存入的数据
		    	    editor.commit();
		    		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.deviceId);
		    		connector.connect(device);
		        }else{
		     	   Message message = handler.obtainMessage();
		 			message.what = 4;
		 			handler.sendMessage(message);
		        }
		        cursor.close();
		    	database.close();
		    }catch(NoSuchAlgorithmException e){
		  		e.printStackTrace();
		  	}catch(UnsupportedEncodingException e){
		  		e.printStackTrace();
		  	}
		}else{
			try{
		    	database = dbHelper.getReadableDatabase();
		        Cursor cursor = database.rawQuery("SELECT deviceid,busno,username,password FROM bluetooth WHERE deviceid=?", new String[] { deviceid });
		        if(cursor.getCount()>0){
		        	cursor.moveToFirst();
		 		    this.deviceId = cursor.getString(0);
	                lastTime=0;
	                reconnectCount=0;
	                deviceMap.clear();
	                deviceList.clear();
		        	busNo = cursor.getString(1);
		        	String account=cursor.getString(2);
		        	String password=cursor.getString(3);
		 		    String username = GeoUtils.sha256Hex(account.toLowerCase());
		 		    String password1 = GeoUtils.sha256Hex(password.toLowerCase());
		 		    this.accountKey = username.substring(username.length() - 6, username.length()) + password1.substring(password1.length() - 6, password1.length());
		 		    SharedPreferences.Editor editor = settings.edit();
		    	    editor.putString("deviceid", this.deviceId);
		    	   // 提交所有存入的数据
		    	    editor.commit();
		    		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.deviceId);
		    		connector.connect(device);
		        }else{
		        	// The saved id has no row, for example after request code 5 type 4 deleted it,
		        	// so the first row is used instead.
		        	Cursor cursor1=database.rawQuery("SELECT deviceid,busno,username,password FROM bluetooth", null);
		        if(cursor1.getCount()>0){
		        	cursor1.moveToFirst();
		 		    this.deviceId = cursor1.getString(0);
	                lastTime=0;
	                reconnectCount=0;
	                deviceMap.clear();
	                deviceList.clear();
		        	busNo = cursor1.getString(1);
		        	String account=cursor1.getString(2);
		        	String password=cursor1.getString(3);
		 		    String username = GeoUtils.sha256Hex(account.toLowerCase());
		 		    String password1 = GeoUtils.sha256Hex(password.toLowerCase());
		 		    this.accountKey = username.substring(username.length() - 6, username.length()) + password1.substring(password1.length() - 6, password1.length());
		 		    SharedPreferences.Editor editor = settings.edit();
		    	    editor.putString("deviceid", this.deviceId);
		    	   // 提交所有存入的数据
		    	    editor.commit();
		    		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.deviceId);
		    		connector.connect(device);
		        }else{
		     	   Message message = handler.obtainMessage();
		 			message.what = 4;
		 			handler.sendMessage(message);
		        }
		        cursor1.close();
		        }
		        cursor.close();
		        
		    	database.close();
		    }catch(NoSuchAlgorithmException e){
		  		e.printStackTrace();
		  	}catch(UnsupportedEncodingException e){
		  		e.printStackTrace();
		  	}
		}
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);      
        running = false;
        // connector is null when there is no adapter or when Back already stopped it, hence the
        // check.
        if (connector != null) connector.stop();
        Log.v("Service","MainMenu on destroy");
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press drops the current device, stops and discards the connector, then
		// passes the key on to the default handling. Any exception, such as connector already
		// being null, is swallowed so that the key still reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			try {
				this.deviceId = null;
				this.lastTime=0;
                this.deviceMap.clear();
                this.deviceList.clear();
			    running=false;			
				connector.stop();
				connector=null;
			    } catch (Exception ee) {
			    }			
		} 
			return super.onKeyDown(keyCode, event);
	}
	@Override
    public void onPause() {
    	super.onPause();
        MobclickAgent.onPause(this);
    } 
	@Override
    public void onResume() {
    	super.onResume();
        MobclickAgent.onResume(this);
        // Restarts the service only when it exists and has fallen back to STATE_NONE.
        if(this.connector!=null){
        	if(this.connector.getState()==BluetoothChatService.STATE_NONE){
        		this.connector.start();
        	}
        	
        }
    } 

	public static class MyReceiver extends BroadcastReceiver{
		final Bluetooth activity;
	
		public MyReceiver(Bluetooth activity){ 
			this.activity=activity;
			System.out.println("MyReceiver");
		} 
	
		@Override
		public void onReceive(Context context,Intent intent){ 
			Bundle bundle=intent.getExtras(); 
		
			int msg=bundle.getInt("msg"); 
		
			Message message=activity.handler.obtainMessage();
		} 
	
	}
}
