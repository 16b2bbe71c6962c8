/*
 * Pages through the chosen market's car models, one TestDriveGalleryItemFragment per model, built
 * from the "model_array" JSON passed in the intent. It opens on the page whose "title" matches the
 * "model" extra and keeps the activity title in step with the page shown. In Arabic locales titles
 * come from each model's "titleAR" field, otherwise from "title".
 */
package de.daldazo.servicenative.me.testdrive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestDriveCarGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_drive_car_gallery);

		viewPager = (ViewPager) findViewById(R.id.pager);
		String model_array = getIntent().getStringExtra("model_array");
        String model = getIntent().getStringExtra("model");
        String marketCode = getIntent().getStringExtra("marketCode");
		// The parsed array feeds both the pager adapter and the lookups below.
		JSONArray jsonArray = JSONArrayHelper.create(model_array);
		TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager(), jsonArray, marketCode);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

        int index = getModelNumber(model, jsonArray);
        // getModelNumber returns -1 when no title matches, and ViewPager treats a negative item as
        // the first page.
        viewPager.setCurrentItem(index);
        if (model != null) {
			String defaultLanguage = Locale.getDefault().getLanguage();
			// The language code is compared lower-cased against "ar", the same test the adapter
			// uses to pick its title key.
			if (defaultLanguage.toLowerCase(Locale.US).equals("ar")) {
				setTitle(getModelLocalizedTitle(model, jsonArray));
			} else {
				setTitle(model);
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

	/**
	 * Returns the "titleAR" of the first model titled like model, or model itself when none
	 * matches. A match without "titleAR" gives an empty string from optString.
	 */
	private String getModelLocalizedTitle(String model, JSONArray models) {
		for (int i = 0; i < models.length(); i++) {
			JSONObject countryModel = models.optJSONObject(i);
			if (countryModel != null) {
				String modelName = countryModel.optString("title");
				if (modelName.equals(model))
					try {
						return countryModel.optString("titleAR");
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		return model;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The title follows each swipe through getLocalizedTitle, which returns "" rather than
		// null when there are no models.
		TabsAdapter tabsAdapter = (TabsAdapter) viewPager.getAdapter();
		String title = tabsAdapter.getLocalizedTitle(position);
		if (title != null) {
			setTitle(title);
		}
	}

	private class TabsAdapter extends FragmentPagerAdapter {

		final JSONArray models;
		final String marketCode;
		/**
		 * Holds "title", or "titleAR" when the locale is Arabic at construction; only
		 * getLocalizedTitle reads it.
		 */
		String key;

		public TabsAdapter(FragmentManager fm, JSONArray models, String marketCode) {
			super(fm);
			this.models = models;
			this.marketCode = marketCode;
			key = "title";
			String defaultLanguage = Locale.getDefault().getLanguage();
			if (defaultLanguage.toLowerCase(Locale.US).equals("ar")) {
				key = key + "AR";
			}
		}

		@Override public Fragment getItem(int position) {
			Bundle arguments = new Bundle();
			// Each page fragment gets the model's untranslated "title" and the market code,
			// whatever the locale.
			arguments.putString("de.daldazo.servicenative.testdrive.me.MODEL", getTitle(position));
			arguments.putString("de.daldazo.servicenative.testdrive.me.MARKET_CODE", marketCode);
			return Fragment.instantiate(TestDriveCarGalleryActivity.this,
					TestDriveGalleryItemFragment.class.getName(), arguments);
		}

		@Override
		public int getCount() {
			return models != null ? models.length() : 0;
		}

		public String getTitle(int position) {
			String s = "";
			try {
				// The catch covers a position with no JSON object, where the page falls back to an
				// empty title.
				s = models == null ? "" : models.optJSONObject(position).optString("title");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		public String getLocalizedTitle(int position) {
			String s = "";
			try {
				if (models != null) {
					final JSONObject o = models.optJSONObject(position);
					return o.optString(key);
				} else {
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return s;
		}
	}

}
