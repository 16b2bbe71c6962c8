package de.daldazo.servicenative.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * All disk writes and downloads run on one shared pool owned by a single instance; every public
 * method returns before its work is done.
 */
public class ThumbnailStore {
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final ThumbnailStore sInstance = new ThumbnailStore();

    private final ThreadPoolExecutor mDecodeThreadPool;

    ThumbnailStore() {
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait instead
        // of being rejected. The keep-alive has no effect, because core threads do not time out by
        // default.
        mDecodeThreadPool = new ThreadPoolExecutor(
                NUMBER_OF_CORES,       // Initial pool size
                NUMBER_OF_CORES,       // Max pool size
                1,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * The temp file is named after the target's file name, not its full path.
     */
    public static void store(final Context context, final Bitmap bitmap, final File targetFile) {
        Runnable runnable = new Runnable() {
            public void run() {
                // get temp file
                File temp = createFile(context, "temp", targetFile.getName());
                // create local temp directory if necessary
                File temp_parent = temp.getParentFile();
                if (temp_parent == null)
                    return;
                temp_parent.mkdirs();
                // create local media directory if necessary
                File media_parent = targetFile.getParentFile();
                if (media_parent == null)
                    return;
                media_parent.mkdirs();

                FileOutputStream out = null;
                try {
                    // write bitmap to file as PNG
                    out = new FileOutputStream(temp);
                    // PNG is lossless, so the quality value of 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } catch (Throwable t) {
                    t.printStackTrace();
                    temp.delete();
                } finally {
                    IOUtils.close(out);
                    // rename temp file to target file if it was written
                    if (temp.exists())
                        temp.renameTo(targetFile);
                }
            }
        };

        sInstance.mDecodeThreadPool.execute(runnable);
    }

    /**
     * The bitmap is written to createTargetFile(url), the same path that callers check to see
     * whether it is already cached.
     */
    public static void load(final Context context, final String url) {
        Runnable runnable = new Runnable() {
            public void run() {
                // One temp file per thread, as items sharing a thumbnail may fetch it side by side.
                File temp = createFile(context, "temp", url + Thread.currentThread().getId());
                File target_file = createTargetFile(context, url);
                Bitmap bitmap = null;
                // create local temp directory if necessary
                File temp_parent = temp.getParentFile();
                if (temp_parent == null)
                    return;
                temp_parent.mkdirs();
                // create local media directory if necessary
                File media_parent = target_file.getParentFile();
                if (media_parent == null)
                    return;
                media_parent.mkdirs();

                // Writing to a temp file and then renaming it keeps a half-written file from
                // appearing at the target path.
                FileOutputStream out = null;
                try {
                    // load bitmap from url
                    bitmap = Pablo.with(context)
                            .load(url)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .get();
                    // write bitmap to file as PNG
                    out = new FileOutputStream(temp);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } catch (Throwable t) {
                    t.printStackTrace();
                    temp.delete();
                } finally {
                    IOUtils.close(out);
                    // rename temp file to target file if it was written
                    if (temp.exists())
                        temp.renameTo(target_file);
                    // recycle bitmap
                    if (bitmap != null)
                        bitmap.recycle();
                }
            }
        };

        sInstance.mDecodeThreadPool.execute(runnable);
    }

    /**
     * The temp file name still comes from the url, even though the target is supplied by the
     * caller.
     */
    public static void load(final Context context, final String url, final File target_file) {
        Runnable runnable = new Runnable() {
            public void run() {
                File temp = createFile(context, "temp", url);
                Bitmap bitmap = null;
                // create local temp directory if necessary
                File temp_parent = temp.getParentFile();
                if (temp_parent == null)
                    return;
                temp_parent.mkdirs();
                // create local media directory if necessary
                File media_parent = target_file.getParentFile();
                if (media_parent == null)
                    return;
                media_parent.mkdirs();

                FileOutputStream out = null;
                try {
                    // load bitmap from url
                    bitmap = Pablo.with(context)
                            .load(url)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .get();
                    // write bitmap to file as PNG
                    out = new FileOutputStream(temp);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } catch (Throwable t) {
                    t.printStackTrace();
                    temp.delete();
                } finally {
                    IOUtils.close(out);
                    // rename temp file to target file if it was written
                    if (temp.exists())
                        temp.renameTo(target_file);
                    // recycle bitmap
                    if (bitmap != null)
                        bitmap.recycle();
                }
            }
        };

        sInstance.mDecodeThreadPool.execute(runnable);
    }

    public static File createTargetFile(Context context, String url) {
        return createFile(context, "media", url);
    }

    private static File createFile(Context context, String folder, String name) {
        File root_folder = context.getExternalFilesDir(null);
        // The external files directory is null when shared storage is unavailable; internal
        // storage is used then.
        if (root_folder == null)
            root_folder = context.getFilesDir();

        // The file name is the Base64 form of the name's bytes, so the same name always maps to the
        // same path under a given folder.
        return new File(root_folder, folder + File.separator + Base64.encodeToString(name.getBytes(), Base64.DEFAULT));
    }

}
