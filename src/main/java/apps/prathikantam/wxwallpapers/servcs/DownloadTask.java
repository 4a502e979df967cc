/*
 * Runs one of two background jobs, chosen by whether a listener was given; every callback checks
 * for a null listener to tell them apart. In listener mode, doInBackground writes the file in
 * chunks and publishes a whole percent only when it changes. It keeps the file name in a field so
 * onPostExecute can pass it to onFinished. In the other mode, the Glide request blocks the worker
 * thread until the image is decoded, and no callback reports anything. The task is run through
 * AsyncTask.execute, so the listener is called on the main thread.
 */
package apps.prathikantam.wxwallpapers.servcs;

import android.content.Context;
import android.os.AsyncTask;

import apps.prathikantam.wxwallpapers.Main;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches in the background. Built with a listener, execute(url, fileName) saves url as
 * Main.downloadDirectory + fileName and reports to the listener. Built with a context and a size,
 * execute(url) fetches that image at that size through Glide, so a later load finds it cached.
 */
public class DownloadTask extends AsyncTask<String, String, Boolean> {

    public interface DownloadListener {
        void onProgress(String value);

        void onStarted();

        void onCancelled();

        void onFinished(String fileName);

        void onStopped();
    }

    /**
     * Null selects the Glide mode in onPreExecute, doInBackground, onPostExecute and onCancelled.
     */
    private DownloadListener listener;
    private Context context;
    /**
     * Only the Glide mode reads these; they size both the override and the submit target, so the
     * cached image matches a later request made at the same size.
     */
    private int width, height;
    /**
     * Set from params[1] in doInBackground and read in onPostExecute. It stays null in the Glide
     * mode and when the task fails before reaching that line.
     */
    private String fileName;

    public DownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    public DownloadTask(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /**
     * The listener hears onStarted when the download starts.
     */
    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // get() blocks until Glide has the bitmap, and DiskCacheStrategy.DATA keeps the
            // fetched bytes in Glide's disk cache. A failure or interruption throws and ends in
            // the catch below.
            if (listener == null) {
                Glide.with(context).asBitmap()
                        .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA)
                                .override(width, height))
                        .load(params[0]).submit(width, height).get();
                return true;
            }
            fileName = params[1];
            // mkdirs' result is not checked; if the directory can't be made, the FileOutputStream
            // throws and the task returns false.
            File directory = new File(Main.downloadDirectory);
            directory.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(directory, fileName))) {
                // Returns -1 when the reply gives no length, and the percent then stays 0 for the
                // whole download.
                long total = connection.getContentLength();
                long done = 0;
                // Starts at -1 so the first chunk always publishes, even when it is 0%.
                int shown = -1;
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        // After cancel(), AsyncTask calls onCancelled instead of onPostExecute, so
                        // this false never reaches onStopped.
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Long arithmetic keeps done*100 from overflowing on large files. Example: a
                    // total of 20000 with 8192 bytes done gives 819200/20000 = 40.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Publishing only on change bounds the main-thread updates to about 101,
                    // however many chunks are read.
                    if (percent != shown) {
                        shown = percent;
                        publishProgress(String.valueOf(percent));
                    }
                }
            } finally {
                // Runs after try-with-resources has closed both streams.
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Has no null check because only the listener path calls publishProgress.
        listener.onProgress(values[0]);
    }

    /**
     * A whole file gives onFinished with its name; a failure gives onStopped.
     */
    @Override
    protected void onPostExecute(Boolean written) {
        if (listener == null) {
            return;
        }
        if (written) {
            listener.onFinished(fileName);
        } else {
            listener.onStopped();
        }
    }

    /**
     * Called in place of onPostExecute once the task is cancelled, so the listener hears
     * onCancelled rather than onStopped.
     */
    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
