/*
 * Lists every vehicle saved in the bluetooth table, one entry per row, above a button wired to
 * BusListCancelListener. The result stays RESULT_CANCELED unless a listener sets another. Rows are
 * read once in onCreate and copied into an ArrayAdapter, and the database is closed before the
 * list is shown.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class BusListActivity extends Activity {
	public String databaseName = "bluetooth.sqlite";

	public String tableName = "bluetooth";

	SQLiteDatabase database;
	final BusDatabaseHelper dbHelper = new BusDatabaseHelper(this, databaseName);
	private ArrayAdapter deviceAdapter;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	        setContentView(R.layout.buslist);
	        setResult(Activity.RESULT_CANCELED);
	        Button scanButton = (Button) findViewById(R.id.button_scan);
	        scanButton.setOnClickListener(new BusListCancelListener(this));
	        deviceAdapter = new ArrayAdapter(this,
                    R.layout.devicename);
	        database = dbHelper.getReadableDatabase();
		    Cursor cursor = database.rawQuery("SELECT deviceid,busno,username,password FROM bluetooth", null);
		    if(cursor.getCount()>0){
		        // moveToNext starts from before the first row and visits each row in turn. Each
		        // entry is the bus number, a line break and then the device id, so a row with
		        // busno "B12" shows B12 on the first line and the id on the second.
		        while(cursor.moveToNext()){
		        	deviceAdapter.add(cursor.getString(1) + "\n" + cursor.getString(0));
		        }
		    }
		    cursor.close();
	        database.close();
	        ListView savedListView = (ListView) findViewById(R.id.save_devices);
	        savedListView.setAdapter(deviceAdapter);
	        savedListView.setOnItemClickListener(itemClickListener);
	       
	    }
	/**
	 * Initialized with the object, so it is already set when onCreate attaches it to the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new BusItemClickListener(this);
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        
	    }
}
