/*
 * Supplies one shared Picasso instance whose downloads go through an OkHttp client limited to
 * HTTP/1.1 and backed by a disk cache. The first call to with builds the instance from the given
 * context, and every later call returns that same object without looking at its argument. The
 * nested downloader chains its constructors to fill in the cache directory, the cache size and the
 * client, and the last constructor then configures that client.
 */
package com.squareup.picasso;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import de.daldazo.servicenative.utils.OkHttpClientBuilder;

import java.io.File;
import java.util.Collections;

public class Pablo {

    private static Picasso singleton;

    public static Picasso with(Context context){
        if( singleton == null ){
            singleton = new Picasso.Builder(context)
                    .downloader(new Http11Downloader(context))
                    .build();
        }
        return singleton;
    }

    private static class Http11Downloader extends OkHttpDownloader {

        public Http11Downloader(Context context) {
            this(context, Utils.createDefaultCacheDir(context));
        }
        public Http11Downloader(Context context, File cacheDir) {
            this(context, cacheDir, Utils.calculateDiskCacheSize(cacheDir));
        }
        public Http11Downloader(Context context, File cacheDir, long maxSize) {
            this(context, cacheDir, maxSize, OkHttpClientBuilder.from(context));
        }

        public Http11Downloader(Context context, File cacheDir, long maxSize, OkHttpClient client) {
            super(client);

            // The cache and the protocol list are set on the client object that was passed in,
            // after super has already received it.
            client.setCache(new com.squareup.okhttp.Cache(cacheDir, maxSize));
            client.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        }
    }
}
