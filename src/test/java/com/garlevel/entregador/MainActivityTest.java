/*
 * Robolectric tests that drive MainActivity, its WebView callbacks and its services. A launched
 * activity is inspected through its public fields and the shadows of its WebView, and services are
 * built from the intents the activity or another service started. A MockWebServer answers the
 * location posts, serves the favicon and opens the order socket. Statics shared by the activity,
 * services and listeners are reset before each test, and work done on other threads is awaited
 * with waitFor.
 */
package com.garlevel.entregador;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebChromeClient;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garlevel.entregador.Service.*;
import com.garlevel.entregador.ui.Activity.MainActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.messaging.RemoteMessage;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import media.MediaPlayerHolder;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import okhttp3.mockwebserver.Dispatcher;
import okio.Buffer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import update.UpdateAvailabilityListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The address the tests expect a launch to load by default, trailing slash included.
     */
    private static final String BASE = "http://localhost:8080/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences AppPreferences opens, so values committed here are the ones the
     * activity and services read.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * tearDown shuts it down; tests that use it store its URL in a preference before launching.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        // Gives every media source a 60 000 ms duration and no preparation delay, so the
        // notification tone can be created and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Location is left out here and granted per test through grantLocation, so launches
        // without it take the permission-request path.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // These statics are shared across the app and can carry over from an earlier test, so each
        // test starts with no tone, no socket media, no cached bitmap and no running location
        // service.
        FirebaseMessageService.smsTone = null;
        MediaPlayerHolder.player = null;
        MainActivity.mediaActive = false;
        MainActivity.cachedBitmap = null;
        LocationService.running = false;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MainActivity launch(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity
        // has already loaded its page and made its permission requests.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String loadedUrl(MainActivity activity) {
        // The URL of the most recent loadUrl call, as the WebView shadow records it.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper up to the current fake time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time for network threads, then advances the main looper
        // 500 ms; after 100 rounds, about 2 s of wall time and 50 s of looper time, the final
        // assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        // Reads a private field by reflection, looked up on the class that declares it, e.g.
        // mListener on SwipeRefreshLayout.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void grantLocation() {
        // Background location is included so the activity's check passes on Android 10 and later.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
    }

    @Test
    public void launchOpensTheStoreOrItsOwnLink() {
        MainActivity activity = launch(null);
        assertEquals(BASE, loadedUrl(activity));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        // The bridge must be the very object exposed to the page as Android.
        assertSame(activity.jsBridge, shadowOf(activity.webView).getJavascriptInterface("Android"));
        // A URL extra on the same host and port is loaded as given, while one on another port
        // falls back to the default address.
        assertEquals(BASE + "orders/7", loadedUrl(launch(new Intent().putExtra("URL", BASE + "orders/7"))));
        assertEquals(BASE, loadedUrl(launch(new Intent().putExtra("URL", "http://localhost:9090/orders/7"))));
    }

    @Test
    public void loadedPageReplacesSplashAndSpinner() {
        prefs.edit().putString("storeColor", "#1E88E5").commit();
        grantLocation();
        MainActivity activity = launch(null);
        // The spinner must show until the page reports it has loaded.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, BASE);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.splashImage.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsUntilLoaded() throws Exception {
        MainActivity activity = launch(null);
        activity.swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", activity.swipeRefresh)).onRefresh();
        // One reload per pull, and the spinner stops only once the page-finished callback runs.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, BASE);
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    @Test
    public void backStepsBackAndHistorySurvivesRecreation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowWebView webView = shadowOf(controller.get().webView);
        // Three entries leave two steps back before the first page.
        for (String page : new String[]{BASE, BASE + "orders", BASE + "orders/7"}) {
            webView.pushEntryToHistory(page);
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // View keeps its key listener in the private mListenerInfo, so the listener is fetched by
        // reflection and called directly.
        Object listeners = field(View.class, "mListenerInfo", controller.get().webView);
        assertTrue(((View.OnKeyListener) field(listeners.getClass(), "mOnKeyListener", listeners))
                .onKey(controller.get().webView, KeyEvent.KEYCODE_BACK, back));
        // The activity's own dispatch must also consume back; together with the listener's step
        // that makes two goBack calls, and the activity stays open.
        assertTrue(controller.get().dispatchKeyEvent(back));
        assertEquals(2, webView.getGoBackInvocations());
        assertFalse(controller.get().isFinishing());
        webView.pushEntryToHistory(BASE + "orders");
        // With one more entry pushed, a recreated activity must still be able to go back, so the
        // page history has to survive recreation.
        assertTrue(controller.recreate().get().webView.canGoBack());
    }

    @Test
    public void fileChooserHandsThePickedCapturedOrNoFileToThePage() {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        grantLocation();
        MainActivity activity = launch(null);
        // With location granted and storage write denied, the last permission request at launch
        // carries code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // Minimal chooser parameters whose intent picks images; createIntent is the intent the
        // chrome client wraps in its chooser.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // Collects, in order, every answer the page would receive, null included.
        List<Uri[]> answers = new ArrayList<>();
        assertTrue(chrome.onShowFileChooser(activity.webView, answers::add, params));
        assertEquals(201, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A picked file comes back as the result's data URI and is passed to the page as is.
        activity.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        chrome.onShowFileChooser(activity.webView, answers::add, params);
        // A successful result without data is the camera case, so the page gets the URI prepared
        // for the capture.
        activity.onActivityResult(201, Activity.RESULT_OK, null);
        assertEquals(activity.pendingFileUri, answers.get(1)[0].toString());
        chrome.onShowFileChooser(activity.webView, answers::add, params);
        // A cancelled chooser still answers the page, with null.
        activity.onActivityResult(201, Activity.RESULT_CANCELED, null);
        assertEquals("content://files/1", answers.get(0)[0].toString());
        assertNull(answers.get(2));
    }

    @Test
    public void pageGeolocationIsGranted() {
        MainActivity activity = launch(null);
        boolean[] granted = new boolean[1];
        shadowOf(activity.webView).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt(BASE, (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
    }

    @Test
    public void downloadGoesToDownloadManager() {
        MainActivity activity = launch(null);
        // An empty Content-Disposition leaves the file name to the URL and MIME type.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(BASE + "receipt.pdf", "UA", "", "application/pdf", 10);
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(Uri.parse(BASE + "receipt.pdf"), shadowOf(downloads.getRequest(0)).getUri());
    }

    @Test
    public void locationIsAskedThenBackgroundLocationExplained() {
        MainActivity activity = launch(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without location granted, launch asks for fine and coarse location under code 100, the
        // Android 11 and later code, and keeps the splash over the hidden page.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.splashImage.getVisibility());

        // Granting both shows the background-location dialog, whose accept button files request
        // 101.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        AlertDialog dialog = activity.backgroundPermissionDialog;
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through a posted message, so the looper must run
        // before the new request can be read.
        idle();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(101, new String[]{ACCESS_BACKGROUND_LOCATION}, new int[]{PERMISSION_GRANTED});
        assertFalse(dialog.isShowing());
        // A fresh activity that never showed the dialog must take a 101 result without throwing.
        launch(null).onRequestPermissionsResult(101, new String[]{ACCESS_BACKGROUND_LOCATION}, new int[]{PERMISSION_GRANTED});
    }

    @Test
    public void secondLocationDenialSendsTheDriverToSettings() {
        // The denial counter is static and outlives a test, so it is zeroed first.
        MainActivity.deniedCount = 0;
        MainActivity activity = launch(null);
        String[] asked = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
        // Code 102 is the request made below Android 11; a first denial shows no snackbar.
        activity.onRequestPermissionsResult(102, asked, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
        // A second denial shows the snackbar that sends the driver to the app's settings; idling
        // lets it appear.
        activity.onRequestPermissionsResult(102, asked, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(text.getText().toString().startsWith("Você deve ir em Configurações"));
    }

    @Test
    public void gpsOffOpensLocationSettings() {
        grantLocation();
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        // With permission granted and GPS off, launch opens location settings as request 104.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch(null);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(104, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Coming back from settings with GPS still off opens them again.
        activity.onActivityResult(104, Activity.RESULT_CANCELED, null);
        assertEquals(104, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Turning GPS on fires the providers-changed broadcast, and the receiver's check then
        // starts nothing.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Turning it off again reaches promptEnableGps through the same receiver and opens
        // settings once more.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(104, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void loggedInDriverPositionsReachTheServerEvenAfterAFailedPost() throws Exception {
        // The first post gets a 500 and the second succeeds, showing a failed post does not stop
        // later ones.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());
        // With LoggedIn set, launch is expected to start the location service, and its posts to
        // reach the URL stored under anliverBaseUrlWithSlash.
        prefs.edit().putBoolean("LoggedIn", true).putString("anliverBaseUrlWithSlash", server.url("/").toString()).commit();
        grantLocation();
        MainActivity activity = launch(null);
        ServiceController<LocationService> service =
                Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();
        assertTrue(activity.jsBridge.isLocationServiceRunning());
        for (double latitude : new double[]{-23.5, -22.9}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(-46.6);
            // Each fix carries the current elapsed realtime, and the two latitudes lie far more
            // than the service's 10 m minimum distance apart.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            // Advances the main looper 20 s, past the service's 10 000 ms minimum update time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // Waits up to 5 s of real time, since OkHttp sends the post on its own thread.
            RecordedRequest posted = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/location", posted.getPath());
            // Form encoding of both doubles, e.g. latitude=-23.5&longitude=-46.6 for the first
            // fix.
            assertEquals("latitude=" + latitude + "&longitude=-46.6", posted.getBody().readUtf8());
        }
        // Destroying the service clears the running flag the bridge reports.
        service.destroy();
        assertFalse(activity.jsBridge.isLocationServiceRunning());
    }

    private static void push() {
        // Builds and creates the messaging service, then hands it a data message as a push would
        // arrive.
        Robolectric.buildService(FirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("store").addData("order", "7").build());
    }

    @Test
    public void pushAlertsUntilItsButtonStopsTheTone() throws Exception {
        push();
        MediaPlayer tone = FirebaseMessageService.smsTone;
        // The push alone starts the looping tone, before any activity exists.
        assertTrue(shadowOf(tone).isReallyPlaying());
        launch(null);
        assertFalse(shadowOf(tone).isReallyPlaying());
        // The alert is raised from a poll thread, so the test waits for it instead of idling once.
        waitFor(() -> MainActivity.loginAlertDialog.isShowing());
        MainActivity.loginAlertDialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // The positive button leaves the tone released (END) and smsTone cleared.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());
        assertNull(FirebaseMessageService.smsTone);
        // A second push must alert again, so polling has to resume after the alert closes.
        push();
        waitFor(() -> MainActivity.loginAlertDialog.isShowing());
    }

    @Test
    public void socketOrderAlertsUntilItsButtonStopsTheMedia() throws Exception {
        Buffer favicon = new Buffer();
        // A 4 by 4 PNG served for the favicon request.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", favicon.outputStream());
        WebSocket[] socket = new WebSocket[1];
        // Favicon requests get the PNG; every other request is upgraded to a WebSocket that sends
        // one order on open and closes back when the client closes.
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith("favicon-96x96.png") ? new MockResponse().setBody(favicon)
                        : new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    public void onOpen(WebSocket webSocket, Response response) {
                        socket[0] = webSocket;
                        webSocket.send("pedido 7");
                    }

                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(1000, null);
                    }
                });
            }
        });
        // With LoggedIn and has_socket set, launch is expected to start the socket service;
        // anLiverBaseUrl is the address that service opens.
        prefs.edit().putBoolean("LoggedIn", true).putBoolean("has_socket", true)
                .putString("anLiverBaseUrl", server.url("/").toString()).commit();
        launch(null);
        // The test waits until the activity has cached a bitmap fetched from the server.
        waitFor(() -> MainActivity.cachedBitmap != null);
        ServiceController<SocketService> service =
                Robolectric.buildService(SocketService.class, shadowOf(app).getNextStartedService()).create();
        waitFor(() -> MainActivity.socketAlertDialog.isShowing());
        MediaPlayer player = MediaPlayerHolder.player;
        assertTrue(shadowOf(player).isReallyPlaying());
        MainActivity.socketAlertDialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // The button leaves the player released and mediaActive cleared.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(MainActivity.mediaActive);

        socket[0].send("pedido 8");
        // A later message must alert again once the closed alert has restarted polling.
        waitFor(() -> MainActivity.socketAlertDialog.isShowing());
        service.destroy();
        idle();
        // Destroying the service broadcasts the restart, so the next started service is the socket
        // service again.
        assertEquals(SocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void availableUpdateStartsAndResumesTheImmediateFlow() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<Integer> flows = new ArrayList<>();
        // The fake update manager is wrapped to record the request code of every flow started on
        // it.
        FakeAppUpdateManager updates = new FakeAppUpdateManager(activity) {
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity starter, int requestCode) {
                flows.add(requestCode);
                return super.startUpdateFlowForResult(info, type, starter, requestCode);
            }
        };
        // Swapped into the activity so the launch listener and the resume path both use the fake.
        activity.appUpdateManager = updates;
        updates.getAppUpdateInfo().addOnSuccessListener(new UpdateAvailabilityListener(activity));
        controller.pause().resume();
        idle();
        // With no update set, neither the launch listener nor a resume starts a flow.
        assertTrue(flows.isEmpty());
        // Version code 2 becomes available, so the launch listener starts the immediate flow.
        updates.setUpdateAvailable(2);
        updates.getAppUpdateInfo().addOnSuccessListener(new UpdateAvailabilityListener(activity));
        idle();
        assertTrue(updates.isImmediateFlowVisible());
        // Accepting and starting the download makes the update one in progress, which the resume
        // path shows again with the same code 105.
        updates.userAcceptsUpdate();
        updates.downloadStarts();
        controller.pause().resume();
        idle();
        assertEquals(List.of(105, 105), flows);

        // Cancelling the update is expected to show the update toast and finish the activity.
        activity.onActivityResult(105, Activity.RESULT_CANCELED, null);
        assertEquals("Kindly update this app", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
