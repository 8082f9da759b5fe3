package chrome;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Answers the page's file chooser with a chooser of files or a camera capture (request 201), and
 * grants its geolocation requests.
 */
public class MainWebChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        activity.filePathCallback = filePathCallback;
        // The camera writes into a new image prepared here; onActivityResult hands its URI to the page.
        Uri captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        activity.pendingFileUri = String.valueOf(captureUri);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        Intent chooser = Intent.createChooser(fileChooserParams.createIntent(), null)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        activity.startActivityForResult(chooser, 201);
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}
