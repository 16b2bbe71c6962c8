package de.daldazo.servicenative.utils;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * Builds the app's HTTP clients. When the Java system property "backend.url" is set (e.g.
 * "http://127.0.0.1:8089"), every request goes to that scheme, host and port with its path and
 * query unchanged; unset, requests go where the code says.
 */
public class OkHttpClientBuilder {

    public static final String BACKEND_URL_PROPERTY = "backend.url";
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * A new client with a response cache in the app's cache folder.
     */
    public static OkHttpClient from(Context context) {
        OkHttpClient client = new OkHttpClient();
        client.setCache(new Cache(new File(context.getCacheDir(), "responses"), CACHE_SIZE));
        client.interceptors().add(new BackendUrlInterceptor());
        return client;
    }

    /**
     * Reads the setting at every request, so a client built before it was set follows it too.
     */
    private static class BackendUrlInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String backendUrl = System.getProperty(BACKEND_URL_PROPERTY);
            HttpUrl base = backendUrl == null || backendUrl.isEmpty() ? null : HttpUrl.parse(backendUrl);
            if (base != null) {
                HttpUrl url = request.httpUrl().newBuilder()
                        .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
