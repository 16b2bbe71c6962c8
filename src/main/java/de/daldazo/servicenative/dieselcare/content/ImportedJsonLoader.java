package de.daldazo.servicenative.dieselcare.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.daldazo.servicenative.dieselcare.service.PreferenceImportService;
import de.daldazo.servicenative.model.loader.SerialAsyncTaskLoader;

/**
 * Reads what a diesel care import service keeps in the default preferences under its key, and
 * loads again when that import finishes. Null when nothing readable is stored.
 */
public abstract class ImportedJsonLoader<D, J> extends SerialAsyncTaskLoader<D> {

    private final String mKey;
    private final Class<J> mType;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mKey.equals(intent.getStringExtra("key"))) {
                onContentChanged();
            }
        }
    };

    protected ImportedJsonLoader(Context context, String key, Class<J> type) {
        super(context);
        mKey = key;
        mType = type;
        getContext().registerReceiver(mReceiver, new IntentFilter(PreferenceImportService.ACTION_FINISHED));
    }

    /**
     * The result for the stored JSON, read as the type given.
     */
    protected abstract D result(J stored);

    @Override
    public D loadInBackground() {
        String json = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(mKey, null);
        try {
            J stored = new Gson().fromJson(json, mType);
            return stored == null ? null : result(stored);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        getContext().unregisterReceiver(mReceiver);
    }
}
