/*
 * Drives the login screen. authenticate makes blocking SOAP calls to find the user's server, may
 * offer an app update, checks the credentials, and then loadBusList builds the catalog and vehicle
 * tree plus lookup tables and stores them in the GPSData application object. Results reach the UI
 * only as uiHandler messages: what 0 for failure, 1 for loaded, 2 for an update URL and 4 for the
 * Bluetooth menu. userInfo is set by a successful login and must exist before loadBusList reads
 * its indices 1, 4, 6 and 7. The update flow runs startDownloadThread, then downloadFinished,
 * which posts the install onto uiHandler; afterUpdatePrompt sets a flag so the next login skips
 * the prompt.
 */
package com.velvalio.androidgps;

import lib.soap.serialization.FormParams;
import lib.soap.serialization.RequestTask;
import lib.soap.transport.SoapClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AndroidGPS extends Activity {
    Button loginButton;
    EditText usernameField;
    EditText passwordField;
    /**
     * The pipe-split CheckUserLogin reply: index 0 is "OK", and loadBusList sends indices 4, 1, 7
     * and 6 as CompanyID, UID, IsAllBus and IsZUser.
     */
    private String[] userInfo;
    /**
     * BusInfo nodes in display order: each child sits after its parent with a level one higher,
     * and vehicle entries carry type "99".
     */
    private ArrayList busList = new ArrayList();
    /**
     * Maps a vehicle id to a 30-slot String array of that vehicle's fields; it is replaced on
     * every loadBusList call.
     */
    private HashMap vehicleDataMap = new HashMap();
    private HashMap statusTextMap = new HashMap();
    private HashMap alarmTextMap = new HashMap();
    /**
     * Id of the last vehicle placed in the tree; it is published as the selection only when
     * exactly one vehicle was found.
     */
    private String selectedBusId = "";
    ProgressDialog progressDialog;
    Thread workerThread;
    boolean dataLoaded = false;
    String cachedUsername = "";
    String cachedPassword = "";
    private BluetoothAdapter bluetoothAdapter = null;
    private int versionCode = 0;
    /**
     * Set only by afterUpdatePrompt and never reset here; while it is true, authenticate goes
     * straight to login even when the server reports a newer version.
     */
    boolean updateDismissed = false;

    /**
     * Receives every result of the login and loading work by its what code, and also runs the
     * InstallTask posted by downloadFinished.
     */
    Handler uiHandler = new UiMessageHandler(this);

    /**
     * 加载车辆列表
     */
    private void loadBusList() {
        // Reads the service URL that authenticate stores just before calling this method, so the
        // server lookup must already have succeeded.
        GPSData globalState = (GPSData) getApplication();
        String serviceUrl = globalState.getServerUrl();
        //重新登录时从空列表开始，不保留上次失败时已加入的条目
        busList = new ArrayList();
        vehicleDataMap = new HashMap();
        
        try {
        	FormParams params;
        	//获取级联列表
            SoapClient client = new SoapClient(serviceUrl);

            params = new FormParams("http://gpscenterwebservice.d156.net/",
                    "GetCompanyAndCatalogListString_Lite");
            params.addParam("CompanyID", userInfo[4]);
            params.addParam("UID", userInfo[1]);
            params.addParam("IsAllBus", userInfo[7]);
            params.addParam("IsZUser", userInfo[6]);

            RequestTask requestTask = new RequestTask();
            requestTask.enableSoap = true;
            requestTask.payload = params;
            client.invoke("http://gpscenterwebservice.d156.net/GetCompanyAndCatalogListString_Lite", requestTask);

            String busString = requestTask.getResponse().toString();

            // Each line of the first reply is one catalog node, pipe-separated as id, name, parent
            // id and a fourth field passed to BusInfo.
            String[] busListArray = busString.split("\n");

            // Maps a node id to {id, name, depth}, so a child finds its parent's depth and id in
            // one lookup; a child is nested only if its parent's line came earlier in the reply.
            Map busInfoMap = new HashMap();

            for (String str : busListArray) {
                String[] fields = str.split("\\|");
                String[] busInfo = {fields[0], fields[1], "0"};
                // When the parent is already known, depth is the parent's depth plus one and the
                // child goes directly after the parent, e.g. a parent at index 2 with depth 0
                // gives a child of depth 1 at index 3; later children of the same parent are
                // therefore placed ahead of earlier ones.
                if (busInfoMap.containsKey(fields[2])) {
                    String[] value = (String[]) busInfoMap.get(fields[2]);
                    Integer subCount = Integer.parseInt(value[2]) + 1;
                    busInfo[2] = subCount.toString();
                    busInfoMap.put(fields[0], busInfo);
                    int position = 0;
                    for (Object b : busList) {
                        BusInfo busInFo = (BusInfo) b;
                        if (busInFo.getId()
                                .equals(value[0])) {
                            break;
                        }
                        position++;
                    }
                    busList.add(position + 1, new BusInfo(fields[0],
                            fields[1], fields[2], fields[3], subCount));
                } else {
                    // When the parent id is unknown, the node is a root at depth 0 and is appended
                    // to the end.
                    busInfo[2] = "0";
                    busInfoMap.put(fields[0], busInfo);
                    busList.add(new BusInfo(fields[0], fields[1], fields[2],
                            fields[3], 0));
                }
            }

            //获取终端列表
            SoapClient busClient = new SoapClient(serviceUrl);

            params = new FormParams("http://gpscenterwebservice.d156.net/",
                    "GetCompanyBusListString_Lite");
            params.addParam("CompanyID", userInfo[4]);
            params.addParam("UID", userInfo[1]);
            params.addParam("IsAllBus", userInfo[7]);
            params.addParam("IsZUser", userInfo[6]);
            params.addParam("IsLoadHiddenBus", Boolean.valueOf(false));

            requestTask = new RequestTask();
            requestTask.enableSoap = true;
            requestTask.payload = params;
            busClient.invoke("http://gpscenterwebservice.d156.net/GetCompanyBusListString_Lite", requestTask);

            busString = requestTask.getResponse().toString();

            busListArray = busString.split("\n");

            // Each vehicle line is pipe-separated into at least eight fields: id, name, catalog
            // id, group id, then four values copied into logonInfo.
            for (String str : busListArray) {
                String[] fields = str.split("\\|");
                int position = 0;
                // The vehicle attaches to the node found by the rule below; if no node in busList
                // has that id, the vehicle is skipped and gets no vehicleDataMap entry.
                for (Object b : busList) {
                    BusInfo busInfo = (BusInfo) b;
                    String nextCatagoryId;
                    if (fields[3].equals("0")) {
                    	//分组ID为0，使用CatagoryID
                        nextCatagoryId = fields[2];
                    } else {
                    	//否则使用GroupID
                        nextCatagoryId = fields[3];
                    }
                    if (busInfo.getId()
                            .equals(nextCatagoryId)) {
                        Integer count = busInfo.getLevel() + 1;
                        // Inserted directly after its node, one level deeper; busList is changed
                        // inside the loop, which is why the loop breaks right after.
                        busList.add(position + 1, new BusInfo(
                                fields[0], fields[1], nextCatagoryId, "99",
                                count));

                        selectedBusId = fields[0];
                        String[] logonInfo = new String[30];
                        logonInfo[1] = fields[0];
                        logonInfo[2] = fields[1];
                        logonInfo[3] = fields[2];
                        logonInfo[4] = fields[3];
                        logonInfo[9] = fields[4];
                        logonInfo[10] = fields[5];
                        logonInfo[25] = fields[6];
                        logonInfo[27] = fields[7];

                        // Slot 29 keeps, as text, the list index the vehicle took on insertion; a
                        // node at index 3 gives "4".
                        logonInfo[29] = Integer.toString(position + 1);
                        vehicleDataMap.put(logonInfo[1], logonInfo);
                        break;
                    }
                    position++;
                }
            }
            
            //将列表放入全局变量
            globalState.setVehicleDataMap(vehicleDataMap);
            // With exactly one vehicle the app is flagged single-vehicle and that vehicle is
            // preselected through selectedBusId.
            if (vehicleDataMap.size() == 1) {
                globalState.setSingleVehicle(true);
                globalState.setSelectedBusId(selectedBusId);
            } else {
                globalState.setSingleVehicle(false);
            }
            globalState.setBusList(busList);
            
            //状态字典表
            String[] statusTexts = "81,\u505c\u8f66|82,\u884c\u9a76|83,\u7184\u706b|84,\u79bb\u7ebf|85,\u5728\u7ebf|96,\u5b9a\u4f4d\u4e2d|99,\u5f85\u5b89\u88c5"
                    .split("\\|");
            // The constant holds code,text pairs separated by '|'; each is split on the comma into
            // statusTextMap, keyed by the code string.
            for (String statusText : statusTexts) {
                String[] statusTextArray = statusText.split(",");
                statusTextMap.put(statusTextArray[0], statusTextArray[1]);
            }
            globalState.setStateMap(statusTextMap);
            
            //报警字典表
            String[] alarmTexts = "49,\u6301\u7eed\u632f\u52a8\u62a5\u8b66|44,\u505c\u8f66\u8d85\u65f6|18,\u632f\u52a8\u62a5\u8b66|20,\u65e0\u9632\u76d7\u5668|21,\u975e\u6cd5\u5f00\u95e8|22,\u975e\u6cd5\u542f\u52a8|23,\u7d27\u6025\u6c42\u6551|24,\u8bbe\u5b9a\u9632\u76d7|25,\u89e3\u9664\u9632\u76d7|32,\u6c7d\u8f66\u88ab\u62a2|33,\u975e\u6cd5\u79fb\u52a8|35,\u8d85\u901f\u62a5\u8b66|36,\u52a0\u901f\u8fc7\u5feb|37,\u51cf\u901f\u8fc7\u5feb|38,\u6301\u7eed\u79bb\u7ebf|39,\u7535\u6e90\u5207\u65ad|40,\u6cb9\u91cf\u4e0a\u5347\u8fc7\u5feb|41,\u6cb9\u91cf\u4e0b\u964d\u8fc7\u5feb|42,\u91cc\u7a0b\u62a5\u8b66|43,\u533a\u57df\u62a5\u8b66|45,\u7ad9\u70b9\u62a5\u8b66|46,\u68c0\u6d4b\u7ebf\u62a5\u8b66|47,\u75b2\u52b3\u9a7e\u9a76|48,\u7184\u706b\u672a\u4e0a\u9501"
                    .split("\\|");
            // Same code,text format as the status table, loaded into alarmTextMap keyed by the
            // alarm code string.
            for (int i = 0; i < alarmTexts.length; i++) {
                String[] alarmTextArray = alarmTexts[i].split(",");
                alarmTextMap.put(alarmTextArray[0], alarmTextArray[1]);
            }
            globalState.setAlarmTextMap(alarmTextMap);
            // what 1 tells the handler that the tree and both tables are now in GPSData.
            Message msg = uiHandler.obtainMessage();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            // Any failure, including a line with too few fields, closes the progress dialog and
            // sends what 0 with an empty Bundle, so no "data" text comes with it, unlike the
            // failures in authenticate.
            progressDialog.dismiss();
            Message msg = uiHandler.obtainMessage();
            Bundle data = new Bundle();
            msg.what = 0;
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 下载完成，在界面线程中安装
     */
    final void downloadFinished() {
        // Called from the download thread; posting InstallTask hands the install to uiHandler's
        // thread instead of starting the activity from the worker.
        uiHandler.post(new InstallTask(this));
    }

    /**
     * 开始下载线程
     *
     * @param url 下载地址
     */
    final void startDownloadThread(String url) {
        // The dialog is shown before the thread starts so it stays visible for the whole download;
        // UpdateDownloadThread gets this activity and the URL.
        progressDialog.show();
        UpdateDownloadThread thread = new UpdateDownloadThread(this, url);
        thread.start();
    }

    /**
     * 检验用户并登陆
     *
     * @param username 用户名
     * @param password 密码
     */
    public final void authenticate(String username, String password) {
        FormParams params;
        RequestTask requestTask;
        // The first call goes to a fixed directory service whose GetServerInfo reply says which
        // server serves this user.
        SoapClient client = new SoapClient(
                "http://gpsservice.example/MobileService.asmx");

        params = new FormParams("http://gpscenterwebservice.d156.net/",
                "GetServerInfo");
        params.addParam("UserName", username);
        params.addParam("UserPwd", password);
        params.addParam("MobileType", "ANDROID");

        requestTask = new RequestTask();
        requestTask.enableSoap = true;
        requestTask.payload = params;
        try {
            client.invoke("http://gpscenterwebservice.d156.net/GetServerInfo", requestTask);
            // Reply fields by pipe: 0 is "OK" or "Err", 1 is "ip:port", 2 is the base URL of the
            // user's service and 4 the newest version code; on "Err", field 1 is the message
            // shown.
            String[] serverInfo = requestTask.getResponse().toString()
                .split("\\|");

            if (serverInfo[0].equals("OK")) {
                PackageManager pm = this.getPackageManager();
                PackageInfo pi = pm.getPackageInfo("com.velvalio.androidgps", PackageManager.GET_CONFIGURATIONS);
                // The installed version is read again here rather than taken from the versionCode
                // field.
                int installedVersion = pi.versionCode;
                
                //服务器上有新版本且未跳过更新时，提示更新
                if (Integer.parseInt(serverInfo[4]) > installedVersion && !updateDismissed) {
                    //在登录线程中获取新版本的下载地址，交给界面提示更新
                    client = new SoapClient("http://mobile.example/MobileService.asmx");
                    // This branch fetches only the update URL and does not log in; after
                    // afterUpdatePrompt, a later authenticate call takes the else branch.
                    params = new FormParams("http://ws.example/", "GetGPSCenterUpdateURL");
                    params.addParam("MobileType", "ANDROID");
                    requestTask = new RequestTask();
                    requestTask.enableSoap = true;
                    requestTask.payload = params;
                    client.invoke("http://ws.example/GetGPSCenterUpdateURL", requestTask);
                    progressDialog.dismiss();
                    Message msg = uiHandler.obtainMessage();
                    Bundle data = new Bundle();
                    // what 2 carries the raw update URL reply under "data" for the handler.
                    msg.what = 2;
                    data.putString("data", requestTask.getResponse().toString());
                    msg.setData(data);
                    uiHandler.sendMessage(msg);
                } else {
                    GPSData globalState = (GPSData) getApplication();
                    // Later requests, including both in loadBusList, use this per-user service
                    // URL.
                    globalState.setServerUrl(serverInfo[2] + "/MobileService.asmx");

                    String[] servers = serverInfo[1].split("\\:");
                    globalState.setServerIp(servers[0]);
                    globalState.setPort(Integer.parseInt(servers[1]));
                    
                    //开始验证用户名和密码
                    String serviceUrl = globalState.getServerUrl();
                    
                    client = new SoapClient(
                            serviceUrl);

                    params = new FormParams("http://gpscenterwebservice.d156.net/",
                            "CheckUserLogin");
                    params.addParam("UserName", username);
                    params.addParam("UserPwd", password);
                    params.addParam("MobileType", "ANDROID");

                    requestTask = new RequestTask();
                    requestTask.enableSoap = true;
                    requestTask.payload = params;
                    try {
                        client.invoke("http://gpscenterwebservice.d156.net/CheckUserLogin", requestTask);
                        String[] userInfoRtn = requestTask.getResponse()
                            .toString()
                            .split("\\|");
                        if (userInfoRtn[0].equals("OK")) {
                            // userInfo must be set before loadBusList runs, since that method
                            // reads its indices; loadBusList runs on this same thread and blocks
                            // it for two more requests.
                            userInfo = userInfoRtn;
                            globalState.setUserInfo(userInfo);
                            loadBusList();
                        } else if (userInfoRtn[0].equals("Err")) {
                            // A server-side rejection passes its message from field 1 to the
                            // handler under "data" with what 0.
                            progressDialog.dismiss();
                            Message msg = uiHandler.obtainMessage();
                            Bundle data = new Bundle();
                            msg.what = 0;
                            data.putString("data", userInfoRtn[1]);
                            msg.setData(data);
                            uiHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // A network or parse failure of the login call dismisses the dialog and
                        // sends what 0 with a fixed message under "data".
                        progressDialog.dismiss();
                        Message msg = uiHandler.obtainMessage();
                        Bundle data = new Bundle();
                        msg.what = 0;
                        data.putString(
                            "data",
                            "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\uff0c\u4f7f\u7528WIFI/CMNET/CTNET/3GNET/UNINET\u63a5\u5165\u70b9\u63a5\u5165\u7f51\u7edc");
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    }
                }
            } else if (serverInfo[0].equals("Err")) {
                progressDialog.dismiss();
                Message msg = uiHandler.obtainMessage();
                Bundle data = new Bundle();
                msg.what = 0;
                data.putString("data", serverInfo[1]);
                msg.setData(data);
                uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Failures in the server lookup, or errors not caught inside such as a bad version or
            // port field, send the same fixed message with what 0.
            progressDialog.dismiss();
            Message msg = uiHandler.obtainMessage();
            Bundle data = new Bundle();
            msg.what = 0;
            data.putString(
                "data",
                "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\uff0c\u4f7f\u7528WIFI/CMNET/CTNET/3GNET/UNINET\u63a5\u5165\u70b9\u63a5\u5165\u7f51\u7edc");
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 更新提示已显示过，下次登录不再提示而直接登录
     */
    final void afterUpdatePrompt() {
        // authenticate's update branch checks this flag, so the update prompt appears at most once
        // per activity instance.
        updateDismissed = true;
    }

    /**
     * 安装已下载的程序
     */
    final void installDownloadedApk() {
        // The APK must be CQGPS.apk in the app's private files directory; a VIEW intent with the
        // package-archive MIME type hands it to the system installer.
        Intent intent = new Intent("android.intent.action.VIEW");
        File file = new File(getApplicationContext().getFilesDir()
            .getAbsolutePath(), "CQGPS.apk");
        intent.setDataAndType(Uri.fromFile(file),
            "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        //应用版本号
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(
                "com.velvalio.androidgps", PackageManager.GET_CONFIGURATIONS);
            // Stored for the activity; if the lookup fails, the stack trace is printed and
            // versionCode stays 0.
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        loginButton = (Button) findViewById(R.id.btnLogin);
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        // Saved credentials under "username" and "pass" fill the form, and a non-empty saved
        // password also ticks the remember checkbox.
        SharedPreferences sharedPref = getSharedPreferences("login", MODE_PRIVATE);

        String username = sharedPref.getString("username", "");
        usernameField.setText(username);
        passwordField.setText(sharedPref.getString("pass", ""));
        if (!sharedPref.getString("pass", "").equals("")) {
            CheckBox checkBox = (CheckBox) findViewById(R.id.loginCheckbox);
            checkBox.setChecked(true);
        }

        // Created here but started only when the other package is absent.
        Thread updateThread = new UpdateCheckThread(this);


        //检查是否安装了mapabc版本
        PackageInfo localPackageInfo = null;
        try {
        	localPackageInfo = getPackageManager().getPackageInfo(
        			"com.velvalio.androidgps_sydedex", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // When the other package is installed, the update check is not started; instead a dialog
        // asks the user to uninstall the older version, and UpdateDialogListener handles its
        // button.
        if (localPackageInfo != null) {
        	new AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("已经更新到超前监控最新版本，请卸载原有高德地图版超前监控软件")
            .setPositiveButton("确定",
                    new UpdateDialogListener(this)).create()
            .show();
        } else {
            updateThread.start();
        }

        // Login starts only from this listener, which gets this activity.
        loginButton.setOnClickListener(new LoginClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first Back press, with repeat count 0, opens the exit confirmation and consumes
        // the key; repeats and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
            (new android.app.AlertDialog.Builder(this))
                .setTitle("\u63d0\u793a")
                .setMessage("确定退出监控平台?")
                .setPositiveButton("确定", new ExitConfirmListener(this))
                .setNegativeButton("取消",
                    new ExitCancelListener(this)).show();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 4 matches the what code that onOptionsItemSelected sends to uiHandler.
        menu.add(Menu.NONE, 4, Menu.NONE, "蓝牙控制");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 4) {
            // The Bluetooth action goes through uiHandler as message 4 instead of being handled
            // here.
            uiHandler.sendEmptyMessage(4);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
  //友盟统计
    @Override
    public void onPause() {
        super.onPause();
        // MobclickAgent is told of each pause, and of each resume below, after the framework call.
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
