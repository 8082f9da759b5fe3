/*
 * Queues each download the page starts with the system DownloadManager under a guessed file name,
 * then confirms it to the driver with a long toast.
 */
package listeners;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.garlevel.entregador.ui.Activity.MainActivity;

/**
 * Hands the page's downloads to the system DownloadManager, into Downloads.
 */
public class WebDownloadListener implements DownloadListener {
    private final MainActivity activity;

    public WebDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                long contentLength) {
        // Uses the Content-Disposition name when one is given, otherwise the URL and MIME type,
        // e.g. .../receipt.pdf with application/pdf gives receipt.pdf.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // The notification stays visible during the download and after it completes, and the file
        // is written to the shared public Downloads folder under that name.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(activity, "Baixando " + fileName, Toast.LENGTH_LONG).show();
    }
}
