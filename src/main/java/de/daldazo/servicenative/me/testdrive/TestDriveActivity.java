/*
 * Lets the user choose a market and a car model for a test drive, then opens either a model
 * gallery or the personal data form with both choices. The market list comes from a JSON string
 * stored under "TestDriveModel" in shared preferences. It is reloaded on each resume and whenever
 * that key changes while the activity is in front. Choosing a market rebuilds the model spinner
 * from that market's "models" array. Both spinners are preselected from the "marketCode" and
 * "model" intent extras when these match.
 */
package de.daldazo.servicenative.me.testdrive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestDriveActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	protected SharedPreferences prefs;
	protected Spinner modelspinner;
	protected Spinner marketSpinner;
    Intent currentIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_drive);
        // Starts TestDriveModelService with the activity, while the preference listener registered
        // in onResume refreshes the lists whenever the "TestDriveModel" entry changes.
        startService(new Intent(this, TestDriveModelService.class));
        setTitle(R.string.testdrive_middleeast_country_title);
        currentIntent = getIntent();
		prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", MODE_PRIVATE);
		modelspinner = (Spinner) findViewById(R.id.model);
		marketSpinner = (Spinner) findViewById(R.id.market);
		marketSpinner.setOnItemSelectedListener(this);
        Button moreInfo = (Button) findViewById(R.id.moreInformation);
        moreInfo.setOnClickListener(this);
        Button book = (Button) findViewById(R.id.data);
        book.setOnClickListener(this);
        TextView country = (TextView) findViewById(R.id.marketLable);
        TextView model = (TextView) findViewById(R.id.modelLabel);

        TypefaceUtils.setBook(model, country);
        TypefaceUtils.setSemibold(moreInfo, book);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here and registering again in onResume limits callbacks to the visible
		// period. onResume also rereads the stored data, so changes made in the meantime are still
		// picked up.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCountries();
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	private void refreshCountries() {
		// The "{}" default stands for no stored data and carries no "marketModels" array, so the
		// market spinner keeps whatever adapter it had.
		JSONObject models = JSONObjectHelper.create(prefs.getString("TestDriveModel", "{}"));
		JSONArray countryArray = models.optJSONArray("marketModels");
		if (countryArray != null) {
			JSONAdapter adapter = new JSONAdapter(countryArray, getString(R.string.key_market));
			marketSpinner.setAdapter(adapter);

			if(countryArray != null ) {
                // Without a "marketCode" extra the device locale's country code picks the market;
                // a device set to Arabic for Saudi Arabia, for example, gives "SA".
                String defaultMarket = currentIntent.getStringExtra("marketCode");
                if (defaultMarket == null) {
                    defaultMarket = Locale.getDefault().getCountry();
                }
				int marketNumber = getMarketNumber(defaultMarket, countryArray);
                // With no match the spinner keeps its first position.
                if (marketNumber > -1) {
                    marketSpinner.setSelection(marketNumber);
                }
			}
		}
	}

	private JSONArray getModelArray(JSONObject countryObject) {
		return countryObject.optJSONArray("models");
	}

	private void refreshModels() {
		JSONObject country = (JSONObject) marketSpinner.getSelectedItem();
		if (country != null) {
			JSONArray modelArray = getModelArray(country);
			if (modelArray != null) {
				JSONAdapter adapter = new JSONAdapter(modelArray, getString(R.string.key_title));
				modelspinner.setAdapter(adapter);

				// Only a model whose "title" equals the "model" extra exactly is preselected;
				// otherwise the first model stays selected.
				String defaultModel = currentIntent.getStringExtra("model");
                if (defaultModel != null) {
					int modelNumber = getModelNumber(defaultModel, modelArray);
                    if (modelNumber > -1) {
                        modelspinner.setSelection(modelNumber);
                    }
                }
			} else {
				// A market without models offers none, so no model of another market is booked.
				modelspinner.setAdapter(new JSONAdapter(null, getString(R.string.key_title)));
			}
		}
	}

	private int getModelNumber(String model, JSONArray models) {
		for (int i = 0; i < models.length(); i++) {
			JSONObject countryModel = models.optJSONObject(i);
			if (countryModel != null) {
				String modelName = countryModel.optString("title");
				if (modelName.equals(model))
					return i;
			}
		}
		return -1;
	}

	private int getMarketNumber(String defaultCountryCode, JSONArray countryArray) {
		// The search runs from the last market down and compares upper-cased codes by containment,
		// so the last market whose code contains the wanted code wins. For codes ["ae", "sa"] and
		// wanted "SA", index 1 holds "sa", which upper-cases to "SA" and matches, giving 1. A
		// result of -1 means no market matched.
		for (int i = countryArray.length() - 1; i > -1; i--) {
			JSONObject countryObject = countryArray.optJSONObject(i);
			if (countryObject != null) {
				String marketCode = countryObject.optString("marketCode");
				if (marketCode.toUpperCase(Locale.US).contains(defaultCountryCode.toUpperCase(Locale.US)))
					return i;
			}
		}
		return -1;
	}

	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		refreshModels();
	}

	public void onNothingSelected(AdapterView<?> adapter) {
	}

	public void onClick(View view) {
		// getSelectedItem returns each spinner's raw JSON object, and nothing starts unless both a
		// market and a model are selected.
		JSONObject country = (JSONObject) marketSpinner.getSelectedItem();
		JSONObject model = (JSONObject) modelspinner.getSelectedItem();
		if (country != null && model != null) {
			switch (view.getId()) {
			case R.id.moreInformation:
				Intent infointent = new Intent(this, TestDriveCarGalleryActivity.class);
				// The gallery receives the market's whole model list as a JSON string so it can
				// page through every model, plus the chosen market code and model title.
				infointent.putExtra("model_array", getModelArray(country).toString());
                infointent.putExtra("marketCode", country.optString("marketCode"));
                infointent.putExtra("model", model.optString("title"));
                startActivity(infointent);
				break;
			case R.id.data:
				Intent dataintent = new Intent(this, TestDrivePersonalDataActivity.class);
                dataintent.putExtra("marketCode", country.optString("marketCode"));
                dataintent.putExtra("model", model.optString("title"));
				startActivity(dataintent);
				break;
			}
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only a change to the stored model data triggers a reload; other preference keys are
		// ignored.
		if (key != null && key.equals("TestDriveModel")) {
			refreshCountries();
		}
	}

	/**
	 * Spinner adapter over a JSON array of objects, labelled by the field named in key. getItem
	 * hands back the raw object, which refreshModels and onClick cast to JSONObject. A null array
	 * gives an empty list.
	 */
	private class JSONAdapter extends BaseAdapter {

		private final JSONArray array;
		private final String key;

		public JSONAdapter(JSONArray array, String key) {
			this.array = array;
			this.key = key;
		}

		@Override	public int getCount() {
            return array == null ? 0 : array.length();
		}

		@Override public Object getItem(int index) {
			return array == null ? null : array.opt(index);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, android.R.layout.simple_spinner_item, parent);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private View getView(int position, View convertView, int resource, ViewGroup parent) {
			TextView view;
			if (convertView == null) {
				view = (TextView) getLayoutInflater().inflate(resource, parent, false);
			} else
				view = (TextView) convertView;
			// Exceptions while filling the text are printed, and the view is returned with
			// whatever text it already had.
			try {
				JSONObject o = array.optJSONObject(position);
				view.setText(o.optString(key));
                TypefaceUtils.setBook(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, R.layout.spinner_item, parent);
		}
	}

}
