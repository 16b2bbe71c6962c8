/*
 * Binds each stored car row into a list item that shows its name, its plate and a marker on the
 * car saved as active in shared preferences. The active id is read at construction and again on
 * each swapCursor, so a change to that preference shows only after the next cursor arrives.
 */
package de.daldazo.servicenative.mycar;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.ContextualUndoResourceCursorAdapter;

public class CarAdapter extends ContextualUndoResourceCursorAdapter {

	Context mContext;
	/**
	 * Holds -1 when no active car is stored, so no row shows the marker; the list activity also
	 * writes this field directly.
	 */
	long mFavoriteId;

	/**
	 * Brand and model per row id, filled in bindView, so these maps only hold rows that have been
	 * bound at least once.
	 */
	LongSparseArray<String> mBrands = new LongSparseArray<>();
	LongSparseArray<String> mModels = new LongSparseArray<>();

	public CarAdapter(Context context, Cursor cursor) {
		super(context, R.layout.mycar_car_item, cursor, false);
		this.mContext = context;
		SharedPreferences prefs = mContext.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
		mFavoriteId = prefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1);
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		SharedPreferences prefs = mContext.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
		mFavoriteId = prefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1);
		return super.swapCursor(c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final int idIdx = cursor.getColumnIndex("_id");
		final int nameIdx = cursor.getColumnIndex("name");
		final int modelIdx = cursor.getColumnIndex("model");
		final int brandIdx = cursor.getColumnIndex("brand");
		final int plateIdx = cursor.getColumnIndex("plate");
		final long id = cursor.getLong(idIdx);
		String name = cursor.getString(nameIdx);
		String model = cursor.getString(modelIdx);
		String brand = cursor.getString(brandIdx);
		String plate = cursor.getString(plateIdx);
		mModels.put(id, model);
		mBrands.put(id, brand);
		if (TextUtils.isEmpty(name)) {
			// Rows without a name get a placeholder label built from the row id.
			name = context.getString(R.string.common_car_selection_button_unnamed_car_s, id);
		}
		// INVISIBLE rather than GONE keeps the marker's space reserved in every row.
		view.findViewById(R.id.favorite).setVisibility(id == mFavoriteId ? View.VISIBLE : View.INVISIBLE);
		((TextView) view.findViewById(R.id.name)).setText(name);
		((TextView) view.findViewById(R.id.plate)).setText(plate);
		view.setId((int) id);
	}
}
