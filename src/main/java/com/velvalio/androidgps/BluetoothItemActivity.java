/*
 * Shows a form for a bus title, account and password and hands the values back as an activity
 * result. onCreate sets RESULT_CANCELED first, so leaving without submitting returns a cancel.
 * submitItem replaces that with RESULT_OK and the extras title, account and password, which are
 * the keys Bluetooth reads for request code 3, then finishes.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class BluetoothItemActivity extends Activity {	
	// Returns the entered title, account and password to the caller.
	static void submitItem(BluetoothItemActivity activity) {
		EditText textTitle = (EditText) activity.findViewById(R.id.title);
		EditText textAccount = (EditText) activity.findViewById(R.id.account);
		EditText textPassword = (EditText) activity.findViewById(R.id.password);
		Intent intent = new Intent();
		// Values are passed untrimmed and in their typed case; Bluetooth lowercases the account
		// and password itself.
		intent.putExtra("title", textTitle.getText().toString());
		intent.putExtra("account", textAccount.getText().toString());
		intent.putExtra("password", textPassword.getText().toString());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.bluetoothitem);
        setResult(Activity.RESULT_CANCELED);
        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new BluetoothItemClickListener(this));
        
    }
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        
	    }
	
}
