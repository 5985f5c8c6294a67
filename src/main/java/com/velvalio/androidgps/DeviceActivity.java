/*
 * Edits one saved vehicle. onCreate fills the name, account and password fields and the device id
 * label from the intent extras busno, account, psw and deviceid. It sets RESULT_CANCELED so that
 * leaving without saving returns a cancel. saveDevice returns type 3 with the edited values, the
 * shape that Bluetooth's request code 5 uses to update the row. confirmDelete shows a confirmation
 * dialog whose positive button goes to DeviceIdResultListener.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DeviceActivity extends Activity {
	// Returns the edited settings to the caller once all fields are filled in.
	static void saveDevice(DeviceActivity activity) {
		EditText textName = (EditText) activity.findViewById(R.id.title);
		EditText textAccount = (EditText) activity.findViewById(R.id.account);
		EditText textPassword = (EditText) activity.findViewById(R.id.password);
		TextView textDevice = (TextView) activity.findViewById(R.id.txt_deviceid);
		// All three fields must be non-blank after trimming. The account and password are also
		// lowercased, so " Abc " is sent as "abc", while the name is only trimmed and the device
		// id is sent as displayed.
		if (!textName.getText().toString().trim().equals("")
				&& !textAccount.getText().toString().toLowerCase().trim().equals("")
				&& !textPassword.getText().toString().toLowerCase().trim().equals("")) {
			Intent intent = new Intent();
			intent.putExtra("type", 3);
			intent.putExtra("busno", textName.getText().toString().trim());
			intent.putExtra("account", textAccount.getText().toString().toLowerCase().trim());
			intent.putExtra("password", textPassword.getText().toString().toLowerCase().trim());
			intent.putExtra("deviceid", textDevice.getText().toString());
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
			Toast.makeText(activity.getApplicationContext(), "请填写所有设置参数", Toast.LENGTH_SHORT).show();
		}
	}

	// Asks the user to confirm deleting the vehicle.
	static void confirmDelete(DeviceActivity activity) {
		// Nothing is returned until the user confirms; the negative button goes to
		// NoOpDialogListener.
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("确定删除该车辆?")
				.setPositiveButton("确定", new DeviceIdResultListener(activity))
				.setNegativeButton("取消", new NoOpDialogListener(activity))
				.show();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.device);
        setResult(Activity.RESULT_CANCELED);
        Button saveButton = (Button) findViewById(R.id.button_save);
        Button deleteButton = (Button) findViewById(R.id.button_delete);
        saveButton.setOnClickListener(new DeviceActivityClickListener(this));
        deleteButton.setOnClickListener(new DeviceActivityResetListener(this));
        Intent intent = getIntent();
        EditText textName = (EditText) findViewById(R.id.title);
        EditText textPassword = (EditText) findViewById(R.id.password);
        EditText textAccount = (EditText) findViewById(R.id.account);
       
        TextView textDevice = (TextView) findViewById(R.id.txt_deviceid);
        textName.setText(intent.getStringExtra("busno"));
        textAccount.setText(intent.getStringExtra("account"));
        textPassword.setText(intent.getStringExtra("psw"));
        textDevice.setText(intent.getStringExtra("deviceid"));
	}
	
     @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
}
