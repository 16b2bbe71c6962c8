/*
 * Screen listing the stored cars, where a footer button adds a car, tapping a row edits it, and a
 * swipe deletes it through the list's undo support. Loader 0 feeds a CursorLoader's cursor into
 * CarAdapter. A content observer on the cars URI restarts that loader on every provider change
 * from creation until destruction. Deleting the active car moves the active-car preferences to
 * another row or clears them.
 */
package de.daldazo.servicenative.mycar;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;

import net.wissenswerft.widgets.contextualundo.ContextualUndoListView;
import net.wissenswerft.widgets.contextualundo.ContextualUndoView;
import net.wissenswerft.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;

public class MyCarListActivity extends BaseActivity implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		RemoveViewAnimatorListenerAdapter.OnDeleteListener {

	@Bind(R.id.listView)
	ContextualUndoListView mListView;

	CarAdapter mCarAdapter;

	private MyContentObserver mContentObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycar_list_activity);
		ButterKnife.bind(this);
		setTitle(R.string.settings_title);
		View footer = getLayoutInflater().inflate(R.layout.mycar_footer, mListView, false);
		footer.findViewById(R.id.add_car).setOnClickListener(this);
		mListView.addFooterView(footer);
		mCarAdapter = new CarAdapter(this, null);
		mListView.setOnItemClickListener(this);
		mListView.setOnDeleteListener(this);
		mListView.setAdapter(mCarAdapter);
		getLoaderManager().initLoader(0, null, this);
		mContentObserver = new MyContentObserver();
		getContentResolver().registerContentObserver(CarsContentProvider.CONTENT_URI, true, mContentObserver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCarAdapter.removePreviousContextualUndoIfPresent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mContentObserver);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MyCarEditActivity.class);
		// The new car counts as one more, so with two cars listed this passes 3; onItemClick
		// passes the unchanged count.
		intent.putExtra("num_cars", mCarAdapter.getCount() + 1);
		startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, CarsContentProvider.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mCarAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mCarAdapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyCarEditActivity.class);
		// The id is the row's _id, which the cursor adapter reports as the item id.
		intent.putExtra("id", id);
		intent.putExtra("num_cars", mCarAdapter.getCount());
		startActivity(intent);
	}

	@Override
	public void onDeleteItem(ContextualUndoView contextualUndoView) {
		// The row is deleted before any reload, so the adapter still holds the old cursor, deleted
		// row included, while chooseNewActiveCar scans it.
		long delId = contextualUndoView.getItemId();
		String where = "_id=?";
		String[] args = { String.valueOf(delId) };
		getContentResolver().delete(CarsContentProvider.CONTENT_URI, where, args);
		// Only deleting the active car changes the preferences; any other delete just reloads the
		// list.
		if (delId == mCarAdapter.mFavoriteId) {
			chooseNewActiveCar();
		} else {
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	/**
	 * Picks the first row whose id differs from the current active id, which is the deleted one,
	 * and stores its id with the brand and model cached by CarAdapter. For example, with rows 4, 7
	 * and 9 and row 4 deleted, row 7 becomes active. When no other row exists, all three keys are
	 * removed and the loader is not restarted here.
	 */
	private void chooseNewActiveCar() {
		for (int i = 0; i < mCarAdapter.getCount(); i++) {
			if (mCarAdapter.mFavoriteId != mCarAdapter.getItemId(i)) {
				mCarAdapter.mFavoriteId = mCarAdapter.getItemId(i);
				SharedPreferences.Editor editor = getSharedPreferences("SHARED_PREFERENCE_FILE", MODE_PRIVATE).edit();
				editor.putLong("SP_KEY_ACTIVE_CAR_ID", mCarAdapter.mFavoriteId);
				editor.putString("SP_KEY_ACTIVE_CAR_BRAND", mCarAdapter.mBrands.get(mCarAdapter.mFavoriteId));
				editor.putString("SP_KEY_ACTIVE_CAR_MODEL", mCarAdapter.mModels.get(mCarAdapter.mFavoriteId));
				editor.apply();
				getLoaderManager().restartLoader(0, null, this);
				return;
			}
		}
		getSharedPreferences("SHARED_PREFERENCE_FILE", MODE_PRIVATE).edit()
				.remove("SP_KEY_ACTIVE_CAR_ID")
				.remove("SP_KEY_ACTIVE_CAR_BRAND")
				.remove("SP_KEY_ACTIVE_CAR_MODEL")
				.apply();
	}

	private class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			// A main-looper handler makes onChange run on the main thread, where restartLoader is
			// called.
			super(new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onChange(boolean selfChange) {
			MyCarListActivity.this.getLoaderManager().restartLoader(0, null, MyCarListActivity.this);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			onChange(selfChange);
		}

	}

}
