/*
 * Runs once at process start. It sets up crash reporting, sets the locale on VWDate from the
 * language and device_country string resources, gives the backend request handler its HTTP client
 * and hands the application context to BackendServiceHandler. It then launches a background
 * migration and starts seven import services. Nothing waits for the migration, so the imports may
 * run before it, during it or after it.
 */
package de.daldazo.servicenative;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import de.daldazo.servicenative.dieselcare.jar.BackendServiceHandler;
import de.daldazo.servicenative.dieselcare.model.VWDate;
import de.daldazo.servicenative.dieselcare.service.ContactImportService;
import de.daldazo.servicenative.dieselcare.service.DieselNewsImportService;
import de.daldazo.servicenative.dieselcare.service.FaqImportService;
import de.daldazo.servicenative.services.DealerImportService;
import de.daldazo.servicenative.services.ItemImportService;
import de.daldazo.servicenative.services.ModelImportService;
import de.daldazo.servicenative.services.NewsImportService;
import de.daldazo.servicenative.utils.BackendRequestHandler;
import de.daldazo.servicenative.utils.Migration;
import de.daldazo.servicenative.utils.OkHttpClientBuilder;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before the steps below, so errors thrown by those steps happen while crash
        // reporting is already active.
        Fabric.with(this, new Crashlytics());
        VWDate.setLocale(new Locale(getString(R.string.language), getString(R.string.device_country)));
        BackendRequestHandler.setOkHttpClient(OkHttpClientBuilder.from(this));
        BackendServiceHandler.setContext(this.getApplicationContext());

        // Migration.update runs on a plain thread so onCreate does not block on it; nothing joins
        // this thread or reports its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Migration.update(getApplicationContext());
            }
        }).start();

        // Each call only asks the system to start the service. The services' own creation runs on
        // the main thread, so it cannot happen until this onCreate returns.
        startService(new Intent(Application.this, ContactImportService.class));
        startService(new Intent(Application.this, DieselNewsImportService.class));
        startService(new Intent(Application.this, FaqImportService.class));
        startService(new Intent(Application.this, ModelImportService.class));
        startService(new Intent(Application.this, ItemImportService.class));
        startService(new Intent(Application.this, NewsImportService.class));
        startService(new Intent(Application.this, DealerImportService.class));
    }

}
