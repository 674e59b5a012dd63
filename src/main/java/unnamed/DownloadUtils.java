/*
 * Downloads a URL into a file under the external-storage cache directory, reporting progress,
 * success or failure through DownloadCallback, and can also fetch a URL's body as a string. Both
 * operations do blocking network I/O on the calling thread and close their streams in finally.
 * download fires its callbacks on that same thread. Wrapping the callback in MainThreadCallback
 * reposts each event to the UI thread through App.runOnUiThread. ImageUtils uses getCachePath and
 * ensureParentDir for its disk cache under the same directory.
 */
package unnamed;

import android.os.Environment;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadUtils {
    public interface DownloadCallback {
        public void onProgress(int percentage);
        public void onSuccess(String path);
        public void onFailure();
    }

    /**
     * Forwards each event to the wrapped callback by posting it to the UI thread. When the wrapped
     * callback is null, every event is dropped.
     */
    public static class MainThreadCallback implements DownloadCallback {
        private DownloadCallback callback;

        public MainThreadCallback(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure() {
            if (callback != null) {
                final DownloadCallback cb = this.callback;
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFailure();
                    }
                });
            }
        }

        @Override
        public void onProgress(final int p) {
            if (callback != null) {
                final DownloadCallback cb = this.callback;
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onProgress(p);
                    }
                });
            }
        }

        @Override
        public void onSuccess(final String path) {
            if (callback != null) {
                final DownloadCallback cb = this.callback;
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(path);
                    }
                });
            }
        }
    }

    /**
     * File names are appended to this path directly, so the cache_path string has to supply the
     * separators.
     */
    public static String getCachePath() {
        return Environment.getExternalStorageDirectory() + App.getInstance().getString(R.string.cache_path);
    }

    /**
     * Deletes any existing file at path, then creates any missing parent directories, so a
     * following write always starts a fresh file. The results of delete and mkdirs are ignored.
     */
    public static void ensureParentDir(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        File parent = f.getParentFile();
        if (parent.exists() == false) {
            parent.mkdirs();
        }
    }

    /**
     * Download the url content to a file
     * The file is named after the url's last path segment, under cache dir.
     */
    public static void download(String url, DownloadCallback cb) {
        // Takes the text after the last '/'. A URL ending in /files/app.apk saves as app.apk, and
        // a URL with no '/' uses the whole string as the name.
        String filename = url.substring(url.lastIndexOf("/") + 1);
        // getExternalStorageDirectory() needs android.permission.WRITE_EXTERNAL_STORAGE

        String cacheDir = Environment.getExternalStorageDirectory()
                + App.getInstance().getString(R.string.cache_path);
        ensureParentDir(cacheDir + filename);

        File file = new File(cacheDir + filename);

        InputStream input = null;
        OutputStream output = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.connect();

            // Progress is reported only when the server gives a positive content length; this
            // returns -1 when the length is unknown.
            int total_length = connection.getContentLength();
            int downloaded = 0;
            int n = 0;
            byte data[] = new byte[1024];

            input = connection.getInputStream();
            output = new FileOutputStream(file);

            while ((n = input.read(data)) != -1) {
                output.write(data, 0, n);

                downloaded += n;
                if (total_length > 0) {
                    // The long multiply avoids int overflow on large files. For example, 512 of
                    // 2048 bytes reports 25, and the value reaches 100 only when every byte has
                    // arrived.
                    cb.onProgress((int) (downloaded * 100L / total_length));
                }
            }

            // onSuccess comes only after the whole body has been written. The output stream is
            // still closed later, in finally.
            cb.onSuccess(file.getAbsolutePath());
        } catch (IOException e) {
            cb.onFailure();
        } catch (Exception e) {
            cb.onFailure();
        } finally {
            if (input != null) {
                try {input.close();} catch (Exception ex) {}
            }
            if (output != null) {
                try {output.close();} catch (Exception ex) {}
            }
        }
    }

    /**
     * 需要自己在线程池中调用
     *
     * @return 获取到的字符串或""
     */
    public static String fetchText(String url) {
        String result = "";

        InputStream input = null;
        OutputStream output = null;

        try {
            URLConnection connection = new URL(url).openConnection();
            connection.connect();

            int n = 0;
            byte data[] = new byte[1024];

            input = connection.getInputStream();
            output = new ByteArrayOutputStream();

            while ((n = input.read(data)) != -1) {
                output.write(data, 0, n);
            }
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            result = output.toString();
        } catch (IOException e) {
            result = "";
        } catch (Exception e) {
            result = "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }
}
