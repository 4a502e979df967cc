/*
 * Registers one file with the media scanner and then opens it in a viewer. The constructor
 * connects, and the connected callback starts the scan. The completion callback then launches
 * ACTION_VIEW with the content URI the scanner returned and disconnects.
 */
package apps.prathikantam.wxwallpapers;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanViewer implements MediaScannerConnection.MediaScannerConnectionClient {

    public MediaScannerConnection scanner;
    public File file;
    public Context context;

    public MediaScanViewer(Context context, File file){
        this.file = file;
        this.context = context;
        this.scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
        scanner.disconnect();
    }

}
