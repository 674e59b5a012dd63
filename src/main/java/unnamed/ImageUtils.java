/*
 * Loads bitmaps by URL through two cache layers and a shared download pool, and can also decode
 * raw bytes into an ImageView. A request first checks ImageCache: a soft-referenced in-memory map,
 * then a PNG file named by the URL's MD5 hex under the download cache directory. On a miss,
 * ImageLoader downloads on a three-thread executor. It tracks in-flight URLs so that concurrent
 * requests for the same URL share one download, and it delivers results on the UI thread.
 * ImageLoader's state is static, so every loader instance that loadImage creates shares the same
 * cache, queue and executor.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.renvevan.tpm.App;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUtils {
    public static interface BitmapCallback {
        public void onLoaded(Bitmap bitmap, String url);
    }

    /**
     * Holds a callback until the in-flight download for url completes.
     */
    static class LoadRequest {
        BitmapCallback callback;
        String url;
        LoadRequest(BitmapCallback callback, String url) {
            this.callback = callback;
            this.url = url;
        }
    }

    /**
     * Memory entries are soft references, so the VM may clear a bitmap under memory pressure.
     * getBitmap then falls back to the disk copy.
     */
    static class ImageCache {
        // Written by the executor threads and read on the UI thread.
        private Map<String, SoftReference<Bitmap>> memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        private final String cacheDir = DownloadUtils.getCachePath();
        private ImageCache() {

        }

        private Bitmap readDiskCache(String url) {
            Bitmap bitmap = null;
            // Md5Util.md5 returns null only for a null url, so a null url reads nothing from disk.
            String filename = Md5Util.md5(url);
            if (filename != null) {
                String diskCache = cacheDir + filename;
                FileInputStream input = null;
                try {
                    input = new FileInputStream(diskCache);
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    // 如果找不到磁盘缓存文件，则返回null
                    bitmap = null;
                } finally {
                    if (input != null) {
                        try {input.close();} catch (Exception ex) {}
                    }
                }
            }
            return bitmap;
        }

        /**
         * 图片下载ok，则保存在内存缓存，写入磁盘缓存
         */
        public Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            InputStream in = null;
            FileOutputStream fos = null;

            try {
                URL m = new URL(url);
                URLConnection con = m.openConnection();
                in = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                // Data that is not an image is neither cached nor written, and yields null.
                if (bitmap == null) {
                    return null;
                }
                // 保存在内存中
                memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
                // 保存到文件中
                String filename = Md5Util.md5(url);
                String diskCache = cacheDir + filename;
                DownloadUtils.ensureParentDir(diskCache);
                fos = new FileOutputStream(diskCache);
                // PNG is lossless and ignores the quality argument, so the disk copy decodes back
                // to the same pixels.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                in.close();
            } catch (IOException e) {
                bitmap = null;
            } finally {
                if (in != null) {
                    try {in.close();} catch (Exception ex) {}
                }
                if (fos != null) {
                    try {fos.close();} catch (Exception ex) {}
                }
            }

            return bitmap;
        }

        public Bitmap getBitmap(String url) {
            Bitmap bitmap;

            // 存在内存中
            if (memoryCache.containsKey(url)) {
                synchronized (ImageCache.class) {
                    SoftReference<Bitmap> softRef = memoryCache
                            .get(url);
                    if (softRef != null) {
                        bitmap = softRef.get();
                        if (bitmap != null) {
                            return bitmap;
                        }
                    }
                }
            }

            // 尝试存在磁盘中
            bitmap = readDiskCache(url);
            if (bitmap != null) {
                // A disk hit is promoted back into memory, so the next lookup skips decoding the
                // file.
                memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
            return bitmap;
        }

    }

    /**
     * All fields are static and shared by every instance. The constructor only makes sure the
     * executor exists.
     */
    static class ImageLoader {
        // 记录正在加载的任务
        private static HashSet<String> loadingUrls = new HashSet<String>();
        // 等待同一url加载结果的请求
        private static List<LoadRequest> requestList = new ArrayList<LoadRequest>();
        private static ExecutorService executor;
        private static ImageCache cache = new ImageCache();

        public ImageLoader() {
            initExecutor();
        }

        public static void initExecutor() {
            // Creates a new three-thread pool if none exists or the previous one was shut down. An
            // existing live pool is reused.
            if (executor == null || executor.isShutdown()
                    || executor.isTerminated()) {
                executor = Executors.newFixedThreadPool(3);
            }
        }

        /**
         * Clears the loading mark first, then fires and removes every waiting request for this
         * url. This runs on the UI thread, so those callbacks do too.
         */
        private static synchronized void notifyCallbacks(Bitmap bitmap, String url) {
            loadingUrls.remove(url);
            if (requestList.size() > 0) {
                List<LoadRequest> removeList = new ArrayList<LoadRequest>();
                for (LoadRequest req : requestList) {
                    if (req.url.equals(url)) {
                        if (req.callback != null) {
                            req.callback.onLoaded(bitmap, url);
                        }
                        removeList.add(req);
                    }
                }

                // The matched requests are removed after the loop, so requestList is not modified
                // while it is being iterated.
                requestList.removeAll(removeList);
            }
        }

        /**
         * 先看看是不是正在下，如果是，就加入等待队列
         */
        private static synchronized void fetchAsync(final String url,
                                             final BitmapCallback callback) {
            // A url that is already downloading only queues the callback.
            if (loadingUrls.contains(url)) {
                requestList.add(new LoadRequest(callback, url));
            } else {
                // The url is marked before the task is submitted. A second fetchAsync for the same
                // url takes the same lock, so it queues instead of starting another download.
                loadingUrls.add(url);
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread. A failed or non-image download yields null, and
                        // that null is still delivered to every waiting callback.
                        final Bitmap bitmap = cache.downloadBitmap(url);
                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The request that started the download is answered first, before
                                // any of the queued ones.
                                if (callback != null) {
                                    callback.onLoaded(bitmap, url);
                                }
                                notifyCallbacks(bitmap, url);
                            }
                        });
                    }
                });
            }
        }

        /**
         * Warms the memory and disk caches without registering a callback.
         */
        public void load(String url) {
            load(url, null);
        }

        public void load(String url, BitmapCallback callback) {
            // 如果在缓存中，则返回
            Bitmap bitmap = cache.getBitmap(url);
            if (bitmap != null) {
                if (callback != null) {
                    callback.onLoaded(bitmap, url);
                }
            } else {
                fetchAsync(url, callback);
            }
        }
    }


    public static void setImage(BaseMode.ByteArrayMode mode,
                                ImageView imageView) {
        // A null mode or null bytes leaves the view untouched. An empty or undecodable array sets
        // a null bitmap, which clears the view.
        if (mode != null && mode.getBytes() != null) {
            imageView.setImageBitmap(decodeBytes(mode.getBytes()));
        }
    }

    private static Bitmap decodeBytes(byte[] bytes) {
        Bitmap bmp = null;

        // decodeByteArray returns null for data it cannot decode.
        if (bytes.length != 0) {
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return bmp;
    }

    /**
     * 只加载图片，不设置到imageview中
     */
    public static void loadImage(String url) {
        loadImage(url, null);
    }


    public static void loadImage(String url, final ImageView iv) {
        loadImage(url, iv, 0);
    }

    /**
     * 加载图片，并转成Bitmap后设置
     */
    public static void loadImage(String url, final ImageView iv, final int defaultIcon) {
        // A blank url shows defaultIcon and starts no request. A defaultIcon of 0 means no default
        // image.
        if (StringUtils.isBlank(url)) {
            if (iv != null && defaultIcon != 0) {
                iv.setImageResource(defaultIcon);
            }
            return;
        }

        ImageLoader loader = new ImageLoader();
        if (iv == null) {
            loader.load(url);
        } else {
            loader.load(url, new BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    // A failed load with defaultIcon 0 leaves whatever the view already shows.
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                    }else if (defaultIcon != 0) {
                        iv.setImageResource(defaultIcon);
                    }
                }
            });
        }

    }
}
