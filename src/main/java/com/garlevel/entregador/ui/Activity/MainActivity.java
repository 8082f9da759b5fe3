/*
 * Hosts the app's web interface in a WebView and wraps it with native permission, file-upload,
 * update, location and alert handling. onCreate requests storage, camera and notification
 * permissions, reads stored preferences, configures the WebView with a JavaScript bridge, and
 * loads either an in-app URL from the launch intent or the stored base URL. onResume and onPause
 * bracket a resumed flag and a providers-changed receiver, and each resume starts one poll loop
 * that reposts itself every two seconds on the main handler until a tone or media alert is due.
 * Several static fields (dialogs, flags, counters, the cached bitmap) are shared with listener and
 * service classes in other packages.
 */
package com.garlevel.entregador.ui.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.ActivityResult;
import com.garlevel.entregador.R;
import com.garlevel.entregador.Service.FirebaseMessageService;
import com.garlevel.entregador.Service.MyBroadcastReceivers;
import com.garlevel.entregador.restarter.RestartServiceBroadcastReceiver;
import com.garlevel.entregador.ui.CustomSwipeToRefresh;
import com.garlevel.entregador.util.Constant;

import api.LocationApi;

import bridge.JsBridge;

import chrome.MainWebChromeClient;

import config.ConfigHolder;

import helpers.AppPreferences;
import helpers.LocationPermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import listeners.BackgroundLocationAcceptListener;
import listeners.BackgroundLocationCancelListener;
import listeners.InternetErrorExitListener;
import listeners.MainWebViewClient;
import listeners.MediaAlertRunnable;
import listeners.SocketToneAlertClickListener;
import listeners.SocketToneAlertDismissListener;
import listeners.StoreToneAlertClickListener;
import listeners.StoreToneAlertDismissListener;
import listeners.WebDownloadListener;
import listeners.WebViewKeyListener;

import media.MediaPlayerHolder;

import network.ApiClient;

import printer.BluetoothPrinter;

import refresh.SwipeRefreshListener;

import resume.ResumeUpdateListener;

import tasks.ToneAlertRunnable;

import update.UpdateAvailabilityListener;

/**
 * Implements SensorEventListener with empty callbacks, so sensor events have no effect here.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {
    private static final String TAG = "MainActivity";
    /**
     * Written only by ImageFetchTask: cleared to null when a download starts, then set to the
     * decoded bitmap, or left null if decoding or the download fails.
     */
    public static Bitmap cachedBitmap;
    public WebView webView;
    public JsBridge jsBridge;
    public CustomSwipeToRefresh swipeRefresh;
    /**
     * Pending upload callback from the web chooser, answered and cleared in onActivityResult;
     * later results are ignored while it is null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Fallback answers for an upload when the returned intent carries no data; pendingFilePath is
     * preferred over pendingFileUri when both are set.
     */
    public String pendingFileUri;
    public String pendingFilePath;
    public String initialUrl;
    public ProgressBar progressBar;
    public ImageView splashImage;

    /**
     * Registered in onResume and unregistered in onPause, so the two calls always come in pairs
     * across the lifecycle.
     */
    public final MyBroadcastReceivers providersChangedReceiver = new MyBroadcastReceivers();
    public LocationPermissionHelper locationHelper;

    /**
     * Static, so denials of request 102 accumulate for the life of the process, not just for one
     * activity instance.
     */
    public static int deniedCount;

    //Alert dialogs
    public static AlertDialog socketAlertDialog;
    public static AlertDialog loginAlertDialog;
    public static boolean mediaActive = false;
    public static boolean pollingActive = false;
    public AlertDialog backgroundPermissionDialog;

    // Main thread handler
    public final Handler mainHandler = new Handler(Looper.myLooper());
    public static int activeThreadCount = 0;
    public AppUpdateManager appUpdateManager;
    public static ConfigHolder configHolder;
    public static LocationApi locationClient;
    /**
     * True only between onResume and onPause; the poll threads read it to decide whether to keep
     * reposting themselves.
     */
    public boolean resumed;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The block runs only if at least one of the three permissions is missing, and the else-if
        // chain requests just the first missing one per launch. Type 1 (camera) uses request code
        // 3, type 2 (write) code 2 and type 3 (read) code 4.
        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            if (!hasPermission(1)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
            } else if (!hasPermission(2)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else if (!hasPermission(3)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
            }
        }
        // Request 106 is handled as a no-op in onRequestPermissionsResult, so a denial only leaves
        // notifications off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 106);
        }

        setContentView(R.layout.activity_main);

        // The instance is discarded; the static getters used below rely on this construction
        // having taken place first.
        new AppPreferences<>(this);
        locationHelper=new LocationPermissionHelper(this);
        jsBridge = new JsBridge(this);

        // In socket mode a favicon is fetched off the main thread into cachedBitmap.
        if(AppPreferences.getBoolean("has_socket")) {
            String serverUrl=AppPreferences.getString("anLiverBaseUrl");
            // substring drops the last character of the stored base URL, so a base ending in '/'
            // joins the asset path with a single slash.
            new ImageFetchTask().execute(serverUrl.substring(0, serverUrl.length() - 1) + "/assets/img/favicons/favicon-96x96.png");
        }

        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new UpdateAvailabilityListener(this));

        progressBar = findViewById(R.id.progress_circular);
        splashImage = findViewById(R.id.screen_iv);

        // The progress spinner is shown and tinted only when a store color is saved; parseColor
        // throws on a value it cannot parse.
        if (!AppPreferences.getString("storeColor").equals("")) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(AppPreferences.getString("storeColor")), PorterDuff.Mode.MULTIPLY);
        }

        // Must be set before isAppUrl and the fallback loadUrl below, both of which read
        // Constant.BASE_URL.
        Constant.BASE_URL = AppPreferences.getString("anliverBaseUrlWithSlash");

        locationClient = ApiClient.getInstance().getService();

        // The location service is started here only when logged in without socket mode and not
        // already running, so repeated launches do not start it twice.
        if (AppPreferences.getBoolean("LoggedIn") && !AppPreferences.getBoolean("has_socket")
                && !jsBridge.isLocationServiceRunning()) {
            jsBridge.startLocationService();
        }

        new BluetoothPrinter(this);
        swipeRefresh = findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));

        webView = findViewById(R.id.webChart);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setSaveFormData(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        // Exposes jsBridge to page scripts as the global object "Android"; requires JavaScript to
        // be enabled on the line above.
        webView.addJavascriptInterface(jsBridge, "Android");
        mWebSettings.setUserAgentString("FoodomaaAndroidWebViewUA");

        Bundle extras = getIntent().getExtras();

        // Stop sms receive sound (if any)
        if(FirebaseMessageService.smsTone != null) {
            // Launching the activity silences a pending SMS tone and clears its preference flag so
            // it is not replayed.
            FirebaseMessageService.smsTone.reset();
            AppPreferences.put("SMS_TONE", Boolean.FALSE);
        }

        //Release media player (if active)
        if(MediaPlayerHolder.player != null) {
            // mediaActive is reset so MediaPollThread does not raise a media alert for a player
            // that has just been released.
            MediaPlayerHolder.player.release();
            mediaActive = false;
        }

        if(extras != null) {
            Log.d(TAG, "setWebView: " + extras.toString());
            if (extras.containsKey("URL")) {
                initialUrl = extras.getString("URL");
                Log.d(TAG, "Extras: " + initialUrl);
            }
        }

        Log.d(TAG, "setWebView: " + initialUrl);
        try {
            // The launch URL is honored only when it shares scheme, host and port with the base
            // URL; any other or missing URL falls back to the base.
            if(initialUrl != null && isAppUrl(initialUrl)) {
                Log.d(TAG, "setWebView: " + initialUrl);
                webView.loadUrl(initialUrl);
            } else {
                webView.loadUrl(Constant.BASE_URL);
            }
        } catch (Exception e) {
            // Any exception while loading shows a non-dismissable error dialog whose button is
            // wired to InternetErrorExitListener.
            AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_internet_error, null);
            Button btnOk = dialogView.findViewById(R.id.btnGoOut);
            errorDialogBuilder.setView(dialogView);

            AlertDialog mAlertDialog = errorDialogBuilder.create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            btnOk.setOnClickListener(new InternetErrorExitListener(this, mAlertDialog));

            mAlertDialog.show();
        }

        webView.setWebViewClient(new MainWebViewClient(this, this));
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.setOnKeyListener(new WebViewKeyListener(this));
        webView.setWebChromeClient(new MainWebChromeClient(this));
    }

    /**
     * Returns false when either URL is null. Schemes and hosts compare case-insensitively and
     * ports must match exactly.
     */
    private boolean isAppUrl(String url) {
        if (url == null || Constant.BASE_URL == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(Constant.BASE_URL);
        // Example: with base "https" on host h and no port, a target "HTTPS" on host "H" passes
        // (both ports are -1), while the same host with explicit port 443 fails because 443
        // differs from -1.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * Maps a type code (1 camera, 2 write storage, 3 read storage) to a current grant check; any
     * other code returns false.
     */
    public final boolean hasPermission(int permissionType) {
        switch (permissionType) {
            case 1:
                return (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            case 2:
                return (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);
            case 3:
                return (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);
            default:
                return false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri[] results = null;
        // From Android P upward, every result except a cancelled request 201 answers a pending
        // upload callback, using the intent data or else the saved pending path or URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // filePathCallback is dereferenced without a null check on this path, unlike the other
            // branches.
            if (Activity.RESULT_CANCELED == resultCode && requestCode == 201) {
                filePathCallback.onReceiveValue(null);
                return;
            } else {
                if (filePathCallback != null) {
                    if (intent == null || intent.getData() == null) {
                        // No data comes back for a camera capture to a prepared location, so the
                        // saved path is reported instead.
                        results = new Uri[]{Uri.parse(pendingFilePath == null ? pendingFileUri : pendingFilePath)};
                    } else {
                        results = (new Uri[]{intent.getData()});
                    }
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                }
            }
        } else {

            // Below Android P, only request 201 results are turned into upload answers; other
            // codes fall through with results still null.
            if (Activity.RESULT_CANCELED == resultCode && requestCode == 201) {
                filePathCallback.onReceiveValue(null);
                return;
            } else if (Activity.RESULT_OK == resultCode && requestCode == 201) {
                ClipData clipData;
                String stringData;
                Log.w(TAG, "request file");
                // A missing callback means nobody is waiting for this result, so the method
                // returns before touching the intent or the in-app update and GPS checks below.
                if (null == filePathCallback) {
                    return;
                } try {
                    clipData = intent.getClipData();
                    stringData = intent.getDataString();
                } catch (Exception e) {
                    clipData = null;
                    stringData = null;
                }
                // With neither clip data nor a data string, the saved camera target is used if one
                // exists.
                if ((clipData == null && null == stringData) && (pendingFilePath != null || pendingFileUri != null))
                    results = (new Uri[]{Uri.parse(pendingFilePath == null ? pendingFileUri : pendingFilePath)});

                else if (clipData != null) { // checking if multiple files selected or not
                    // Multiple selection: each clip item becomes one result URI, so three picked
                    // files give an array of length three.
                    final int numSelectedFiles = clipData.getItemCount();
                    results = new Uri[numSelectedFiles];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    try {
                        // Last case: a camera thumbnail in the "data" extra is inserted into the
                        // media store and its returned URI string is used; any failure leaves
                        // stringData null.
                        Bitmap photo = (Bitmap) intent.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        stringData = MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null);
                    } catch (Exception ignored) {
                    }
                    // A null stringData answers the callback with null, which the WebView treats
                    // as no file chosen.
                    results = stringData == null ? null : new Uri[]{Uri.parse(stringData)};
                }
            }

            // Clearing the callback after answering it prevents a second onReceiveValue on the
            // same callback.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }

        }

        // Result from in-apps update
        if (requestCode==105) {
            Log.d(TAG, "onActivityResult: App REQUEST CODE");
            // Request 105 is the in-app update flow: a cancelled update closes the activity, a
            // failed one only shows a toast, and success does nothing here.
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Kindly update this app", Toast.LENGTH_LONG).show();
                    finish();
                } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                    Toast.makeText(this, "App download failed.", Toast.LENGTH_LONG).show();
                }
            }
        }

        // Result of the GPS settings dialog
        if (requestCode == 104) {
            // Request 104 is the GPS settings dialog; on cancel the prompt is shown again on
            // Android M and later.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // GPS_PROVIDED is only set in socket mode; otherwise an accepted dialog
                    // changes nothing here.
                    if (AppPreferences.getBoolean("has_socket") == true) {
                        Constant.GPS_PROVIDED = true;
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        locationHelper.promptEnableGps();
                    }
                    Toast.makeText(this, "GPS is not enabled", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Views are removed before destroy so the WebView is torn down after the activity.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it navigates WebView history when possible and
        // otherwise does nothing, so it never finishes the activity.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clearing the flag makes each running poll loop stop at its next two-second tick.
        resumed = false;
        // Unregisters the receiver that onResume registered; the two calls must stay paired.
        unregisterReceiver(providersChangedReceiver);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        super.onRequestPermissionsResult(requestCode, permissions, result);
        Log.d(TAG, "REQUEST CODE: " + requestCode + " permission :" + Arrays.toString(permissions));
        switch (requestCode) {
            case 100:
                    // Request 100: when foreground location is granted on Android R or later, an
                    // explanatory dialog asks before requesting background access; a denial
                    // re-runs the permission check.
                    if(result.length>0) {
                        // ACCESS_LOCATION
                        if (result[0] == PermissionChecker.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
                                String title = "Usar localização em segundo plano?";
                                String msg = "Permitir acesso à localização em segundo plano para manter sua localização rastreada pelo cliente";
                                dialogBuilder.setTitle(title).setMessage(msg);

                                dialogBuilder.setNegativeButton("Cancelar", new BackgroundLocationCancelListener());
                                dialogBuilder.setPositiveButton("Aceitar", new BackgroundLocationAcceptListener(this));
                                backgroundPermissionDialog = dialogBuilder.create();
                                backgroundPermissionDialog.show();
                            }

                        } else if (result[0] == PermissionChecker.PERMISSION_DENIED) {
                            // Re-running checkPermissions may request again, so repeated denials
                            // loop back through this callback.
                            locationHelper.checkPermissions();
                        }

                    }
                break;
            case 101:
                Log.d(TAG, "onRequestPermissionsResult: PERMISSION Background");
                // Request 101 is background location; a grant closes the explanatory dialog from
                // request 100 if one was created.
                if(result.length>0) {
                    if (result[0] == PermissionChecker.PERMISSION_GRANTED) {
                        // Background location granted: the explanatory dialog shown for request
                        // 100, if this activity showed it, is closed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && backgroundPermissionDialog != null)
                            backgroundPermissionDialog.dismiss();
                    } else if (result[0] == PermissionChecker.PERMISSION_DENIED) {
                        locationHelper.checkPermissions();
                    }
                }
                break;
            case 102:
                Log.d(TAG, "onRequestPermissionsResult: LENGTH " + result.length + "  " + Arrays.toString(result));
                if(result.length>0) {
                    if (result[0] == PermissionChecker.PERMISSION_GRANTED) {
                        // On a foreground grant, background location is requested next with code
                        // 101 on Android Q and later, where it is a separate permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 101);
                    } else if (result[0] == PermissionChecker.PERMISSION_DENIED) {
                        Log.d(TAG, "onRequestPermissionsResult: PERMISSION DENIED");
                        // Denials count only when two permissions were requested together. The
                        // second such denial shows a Snackbar pointing the user to settings; the
                        // first re-checks permissions, and later denials do neither.
                        if (permissions.length == 2) {
                            deniedCount++;
                            Log.d(TAG, "onRequestPermissionsResult: PERMISSION DENIED" + deniedCount);
                            if (deniedCount == 2) {
                                Snackbar.make(findViewById(R.id.screen_iv), "Você deve ir em Configurações e conceder a permissão do Local, " +
                                        "permitir o tempo todo, \n \npara usar este aplicativo.", Snackbar.LENGTH_LONG).show();
                            } else
                                locationHelper.checkPermissions();
                        }
                    }
                }
                break;
            // Codes 2, 3, 4 and 106 come from the requests in onCreate and need no follow-up.
            case 2:
                break; /* NOT REQUIRED */
            case 3:
                break;
            case 4:
                break;
            case 106:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the WebView history saved by onSaveInstanceState.
        webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On every resume while logged in with socket mode, the restarter is invoked to bring the
        // background service back.
        if(AppPreferences.getBoolean("LoggedIn") == true){
            Log.d(TAG, "HAS SOCKET: " + AppPreferences.getBoolean("has_socket"));
            if(AppPreferences.getBoolean("has_socket") == true) {
                RestartServiceBroadcastReceiver.restartService(getApplicationContext());
            }
        }

        resumed = true;

        // Each resume builds a fresh dialog and starts a new poll thread, replacing the static
        // dialog reference from the previous resume.
        if(AppPreferences.getBoolean("has_socket") == true) {
            // Socket enabled; prepare the tone alert dialog and start polling the media state
            AlertDialog.Builder socketAlertBuilder = new AlertDialog.Builder(this);
            socketAlertBuilder.setTitle(R.string.toneAlertTitle)
                    .setMessage(R.string.toneAlertMessage)
                    .setPositiveButton(R.string.toneAlertPositiveButton, new SocketToneAlertClickListener());
            socketAlertDialog = socketAlertBuilder.create();

            // The dismiss listener receives this activity so it can act on it after the alert
            // closes.
            socketAlertDialog.setOnDismissListener(new SocketToneAlertDismissListener(this));

            new MediaPollThread().start();
        } else {
            AlertDialog.Builder toneAlertBuilder = new AlertDialog.Builder(this);
            toneAlertBuilder.setTitle(R.string.toneAlertTitle)
                    .setMessage(R.string.toneAlertMessage)
                    .setPositiveButton(R.string.toneAlertPositiveButton, new StoreToneAlertClickListener());
            loginAlertDialog = toneAlertBuilder.create();

            loginAlertDialog.setOnDismissListener(new StoreToneAlertDismissListener(this));

            // Without socket mode the store tone dialog is used and the poll checks the SMS tone
            // instead of the media flag.
            new TonePollThread().start();
        }

        Log.d(TAG, "onResume: STARTED");

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new ResumeUpdateListener(this));
        // Watches location provider changes only while the activity is resumed.
        registerReceiver(providersChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        locationHelper.checkPermissions();

        // Until checkPermissions reports all location permissions granted, the splash image is
        // shown in place of the web content.
        if(!locationHelper.permissionsGranted) {
            webView.setVisibility(View.GONE);
            splashImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first run happens on a new thread via start(); later runs are reposted to mainHandler,
     * so they execute on the main thread every 2000 ms.
     */
    public final class TonePollThread extends Thread {

        public static final int initialCount = 0;

        public TonePollThread() {
            // The count only grows and is only logged.
            activeThreadCount++;
            MainActivity.pollingActive = true;
        }

        @Override
        public final void run() {
            // After onPause, the loop stops and any repost of this instance still queued on
            // mainHandler is removed.
            if(!resumed) {
                mainHandler.removeCallbacks(this);
            } else {
                Log.d(TAG, "run: WORKING"+ activeThreadCount);
                // Once an SMS tone exists, ToneAlertRunnable runs on the UI thread and this loop
                // stops reposting itself.
                if(FirebaseMessageService.smsTone != null) {
                    MainActivity.this.runOnUiThread(new ToneAlertRunnable(
                            1,
                            this,
                            this
                    ));
                } else {

                    // Nothing to alert yet, so the same instance checks again in two seconds while
                    // the activity stays resumed.
                    mainHandler.postDelayed(this, 2000);
                }
            }
        }

    }

    /**
     * Polls mediaActive every two seconds with the same self-reposting pattern as TonePollThread
     * and hands off to MediaAlertRunnable on the UI thread once media is active.
     */
    public final class MediaPollThread extends Thread {

        public MediaPollThread() {
            activeThreadCount++;
            MainActivity.pollingActive = true;
        }

        @Override
        public final void run() {
            if(!resumed) {
                mainHandler.removeCallbacks(this);
            } else {
                Log.d(TAG, "run: WORKING"+ activeThreadCount);
                // Once media becomes active, the alert runs and polling ends; a new loop starts
                // only on the next resume.
                if(MainActivity.mediaActive) {
                    Log.d(TAG, "run: " + MediaPlayerHolder.player);
                    MainActivity.this.runOnUiThread(new MediaAlertRunnable(this, this));
                } else {
                    // Reposting this instance keeps one pending check queued per loop until the
                    // activity pauses or media becomes active.
                    mainHandler.postDelayed(this, 2000);
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves WebView history so onRestoreInstanceState can bring the page stack back after
        // recreation.
        webView.saveState(outState);
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Downloads one image URL in the background; the result is published through the static
     * cachedBitmap, and onPostExecute adds nothing.
     */
    public final class ImageFetchTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public final Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            String url = urls[0];
            // Cleared first so readers see null, rather than the previous image, while the
            // download is in progress.
            MainActivity.cachedBitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // decodeStream can also return null for data it cannot decode, leaving cachedBitmap
            // null.
            MainActivity.cachedBitmap = bmp;
            return bmp;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }
    }

}
