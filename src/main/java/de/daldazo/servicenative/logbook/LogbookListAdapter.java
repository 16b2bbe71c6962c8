/*
 * Turns logbook trip rows from a database cursor into a list of JSON entries and binds them to a
 * sticky-header list, with one header per julian day. changeCursor builds the entries through
 * createObjects, which inserts a missing entry wherever neighbouring trips' odometer readings do
 * not join, and stores the current odometer in shared preferences. Each trip row is wrapped in a
 * ContextualUndoView, so a swipe first shows an undo layout. The id of that one pending item is
 * held until an undo clears it, or until a second swipe or a swipe on another row hands it to the
 * delete listener. The layout and undo button resources must be set before the first trip row is
 * drawn.
 */
package de.daldazo.servicenative.logbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.util.ArrayList;

import net.wissenswerft.widgets.contextualundo.ContextualUndoAdapterInterface;
import net.wissenswerft.widgets.contextualundo.ContextualUndoView;
import net.wissenswerft.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;
import net.wissenswerft.widgets.contextualundo.UndoListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LogbookListAdapter extends BaseAdapter implements LogbookConstants,
        StickyListHeadersAdapter, UndoListener.OnUndoListener, ContextualUndoAdapterInterface {

    /**
     * Values of KEY_TYPE in each entry; they also serve as view types, so they must stay between 0
     * and getViewTypeCount() - 1.
     */
    public final static int TYPE_TRIP = 0;
    public final static int TYPE_MISSING = 1;
    public final static String KEY_TYPE = "type";
    private final LayoutInflater mInflater;
    /**
     * Replaced as a whole by changeCursor and never edited in place; ordered newest trip first,
     * with missing entries placed between the trips they separate.
     */
    private ArrayList<JSONObject> mObjects;
    private int mLayoutResource = -1;
    private int mUndoButtonResource = -1;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Id of the trip whose undo layout is showing, equal to the trip's _id as set on its content
     * view; -1 means no removal is pending.
     */
    private int mCurrentRemovedViewId = -1;
    private RemoveViewAnimatorListenerAdapter.OnDeleteListener mOnDeleteListener;
    private final Context mContext;
    /**
     * Odometer at the end of the newest trip; it is also written to preferences when the list is
     * not empty.
     */
    private int mCurrentKm;
    private final SharedPreferences mPrefs;

    /**
     * The preferences come from LogbookUtils and receive the current odometer each time
     * changeCursor gets a non-empty list.
     */
    public LogbookListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mObjects = new ArrayList<>();
        mPrefs = LogbookUtils.getPrefs(context);
    }

    /**
     * The adapter takes over the cursor: createObjects closes it after reading, so the caller must
     * not use it afterwards. A null cursor simply empties the list.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == null) {
            mObjects = new ArrayList<>();
        } else {
            mObjects = createObjects(cursor);
        }
        // Index 0 is the newest trip, so its start_km plus driven_km is the current odometer. For
        // example, 1000 + 150 stores 1150. An empty list keeps the stored value.
        if (mObjects.size() >= 1) {
            JSONObject json = mObjects.get(0);
            int startKm = json.optInt("start_km");
            int drivenKm = json.optInt("driven_km");
            mCurrentKm = startKm + drivenKm;
            mPrefs.edit().putInt("logbook.CURRENT_KM", mCurrentKm).apply();
        } else if (mObjects.size() == 0) {
            mCurrentKm = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Reads the type straight from the entry; an entry without the key counts as a trip because
     * optInt falls back to 0.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).optInt(KEY_TYPE);
    }

    /**
     * Positions serve as ids here; onViewClicked replaces them with the trip _id for trip rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json = getItem(position);
        int type = json.optInt(KEY_TYPE);
        // Two view types keep ListView from recycling a missing row's plain view into handleTrip,
        // which casts convertView to ContextualUndoView.
        switch (type) {
            case TYPE_TRIP:
                convertView = handleTrip(convertView, parent, json);
                break;
            case TYPE_MISSING:
                convertView = handleMissing(convertView, parent, json);
                break;
        }
        return convertView;
    }

    /**
     * Reuses both the undo wrapper and the content view inside it, so a recycled row is refilled
     * rather than inflated again.
     */
    private View handleTrip(View convertView, ViewGroup parent, JSONObject json) {
        // Both resources come from the setters at the end and must be set before the first trip
        // row is drawn.
        if (mLayoutResource == -1) {
            throw new IllegalStateException("Layout resource for undo views has not been set.");
        }
        if (mUndoButtonResource == -1) {
            throw new IllegalStateException("Undo button resource id has not been set.");
        }
        ContextualUndoView undoView = (ContextualUndoView) convertView;
        if (undoView == null) {
            undoView = new ContextualUndoView(mContext, mLayoutResource);
        }

        View contentView = undoView.getContentView();

        if (contentView == null) {
            contentView = mInflater.inflate(R.layout.logbook_adapter_trip, parent, false);
        }

        // fillTripView sets the content view's id to the trip _id, which the following lines copy
        // into the undo view as its item id.
        fillTripView(contentView, json);
        View undo = undoView.findViewById(mUndoButtonResource);
        // A new listener is attached on every bind, so the undo button acts on whichever trip this
        // recycled wrapper shows now and reports back through onUndo.
        undo.setOnClickListener(new UndoListener(undoView, this));

        undoView.updateContentView(contentView);
        undoView.setItemId(contentView.getId());

        // Resets proper appearance of view if it was recycled after an Undo.
        restoreViewPosition(undoView);

        // Show the undo layout for the item pending removal
        if (mCurrentRemovedViewId == contentView.getId())
            undoView.displayUndo();
        else
            undoView.displayContentView();
        return undoView;
    }

    /**
     * Missing rows are plain views without the swipe-to-undo wrapper.
     */
    private View handleMissing(View convertView, ViewGroup parent, JSONObject json) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.logbook_adapter_missing, parent, false);
        }
        fillMissingView(convertView, json);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        JSONObject json = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_header, parent, false);
        }
        fillHeaderView(convertView, json);
        return convertView;
    }

    /**
     * Entries with the same julian_day share one sticky header; a missing entry takes the day of
     * the older trip after it, so it sits under that trip's header.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).optInt("julian_day");
    }

    private void fillHeaderView(View headerView, JSONObject json) {
        TextView textView = (TextView) headerView;
        int julianDay = json.optInt("julian_day");
        // A day of zero or less, such as an absent value, clears the text, while INVISIBLE keeps
        // the header's height in the layout.
        if (julianDay > 0) {
            textView.setText(LogbookUtils.formatDate(julianDay));
            headerView.setVisibility(View.VISIBLE);
        } else {
            textView.setText("");
            headerView.setVisibility(View.INVISIBLE);
        }
    }

    private void fillTripView(View view, JSONObject json) {
        final int id = json.optInt("_id");
        String goalName = json.optString("goal_name");
        int startKm = json.optInt("start_km");
        int drivenKm = json.optInt("driven_km");
        // End odometer of this trip; start 1000 and driven 150 show as 1150 km.
        int goalKm = startKm + drivenKm;
        boolean isPrivate = json.optInt("private_usage") > 0;
        String startName = json.optString("start_name");
        int numRefuels = json.optInt("num_refuels");

        if (isPrivate) {
            view.findViewById(R.id.logbook_adapter_usage_private).setVisibility(View.VISIBLE);
            view.findViewById(R.id.logbook_adapter_usage_business).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.logbook_adapter_usage_business).setVisibility(View.VISIBLE);
            view.findViewById(R.id.logbook_adapter_usage_private).setVisibility(View.GONE);
        }

        final TextView goalNameTextView = (TextView) view.findViewById(R.id.logbook_adapter_goal_name);
        final TextView goalKmTextView = (TextView) view.findViewById(R.id.logbook_adapter_goal_km);
        final TextView startNameTextView = (TextView) view.findViewById(R.id.logbook_adapter_start_name);
        final TextView drivenKmTextView = (TextView) view.findViewById(R.id.logbook_adapter_driven_km);
        final ImageView pumpView = (ImageView) view.findViewById(R.id.pump);

        // INVISIBLE rather than GONE keeps the row layout the same with or without the pump icon.
        pumpView.setVisibility(numRefuels > 0 ? View.VISIBLE : View.INVISIBLE);

        goalNameTextView.setText(goalName);
        goalKmTextView.setText(goalKm + " km");
        startNameTextView.setText(startName);
        drivenKmTextView.setText(drivenKm + " km");

        view.setId(id);
    }

    private void fillMissingView(View convertView, JSONObject json) {
        int kmMissing = json.optInt("driven_km");
        TextView textView = (TextView) convertView.findViewById(R.id.logbook_km_missing);
        // For a missing entry driven_km holds the size of the gap, which picks the plural form and
        // also fills its placeholder.
        final String quantityString = mContext.getResources().getQuantityString(R.plurals.logbook_km_missing, kmMissing, Integer.valueOf(kmMissing));
        textView.setText(quantityString);
    }

    /**
     * Walks the cursor from newest to oldest, which the gap check relies on: each trip should end
     * exactly where the newer trip before it started.
     */
    private static ArrayList<JSONObject> createObjects(Cursor c) {
        ArrayList<JSONObject> objects = new ArrayList<>();
        if (c.moveToFirst()) {
            final int colId = c.getColumnIndex("_id");
            final int colJulianDay = c.getColumnIndex("julian_day");
            final int colStartTime = c.getColumnIndex("start_time");
            final int colStartLat = c.getColumnIndex("start_lat");
            final int colStartLng = c.getColumnIndex("start_lng");
            final int colStartName = c.getColumnIndex("start_name");
            final int colStartKm = c.getColumnIndex("start_km");
            final int colEndTime = c.getColumnIndex("goal_time");
            final int colEndLat = c.getColumnIndex("goal_lat");
            final int colEndLng = c.getColumnIndex("goal_lng");
            final int colEndName = c.getColumnIndex("goal_name");
            final int colDrivenKm = c.getColumnIndex("driven_km");
            final int colPrivateUsage = c.getColumnIndex("private_usage");
            final int colPurpose = c.getColumnIndex("purpose");
            final int colNumRefuels = c.getColumnIndex("num_refuels");

            // Seeded with the first row's own end reading, so the first row never yields a missing
            // entry and the zero and empty defaults below are never written into one.
            int lastTripStartKm = c.getInt(colStartKm) + c.getInt(colDrivenKm);

            long lastTripStartTime = 0;
            double lastTripStartLat = 0;
            double lastTripStartLng = 0;
            String lastTripStartName = "";

            while (!c.isAfterLast()) {
                int startKm = c.getInt(colStartKm);
                int drivenKm = c.getInt(colDrivenKm);
                int julianDay = c.getInt(colJulianDay);

                long startTime = c.getLong(colStartTime);
                double startLat = LogbookUtils.getDoubleFromE6(c.getInt(colStartLat));
                double startLng = LogbookUtils.getDoubleFromE6(c.getInt(colStartLng));
                String startName = c.getString(colStartName);

                long goalTime = c.getLong(colEndTime);
                double goalLat = LogbookUtils.getDoubleFromE6(c.getInt(colEndLat));
                double goalLng = LogbookUtils.getDoubleFromE6(c.getInt(colEndLng));
                String goalName = c.getString(colEndName);

                // A km gap to the previously listed trip becomes a missing entry.
                if (startKm + drivenKm != lastTripStartKm) {
                    JSONObject missingJSONObject = new JSONObject();
                    try {
                        missingJSONObject.put(KEY_TYPE, TYPE_MISSING);
                        missingJSONObject.put("julian_day", julianDay);
                        // The missing stretch runs from this trip's goal to the previous entry's start.
                        missingJSONObject.put("goal_time", lastTripStartTime);
                        missingJSONObject.put("goal_name", lastTripStartName);
                        missingJSONObject.put("goal_lat", lastTripStartLat);
                        missingJSONObject.put("goal_lng", lastTripStartLng);
                        missingJSONObject.put("start_km", startKm + drivenKm);
                        missingJSONObject.put("start_name", goalName);
                        missingJSONObject.put("start_time", goalTime);
                        missingJSONObject.put("start_lat", goalLat);
                        missingJSONObject.put("start_lng", goalLng);
                        // Gap size: if the newer trip started at 1100 and this one ran 80 km from
                        // 1000, it ended at 1080 and the entry covers 1100 - 1080 = 20 km;
                        // overlapping trips give a negative value.
                        missingJSONObject.put("driven_km", lastTripStartKm
                                - (startKm + drivenKm));
                    } catch (JSONException ignored) {
                    }
                    objects.add(missingJSONObject);
                }

                JSONObject tripJSONObject = new JSONObject();
                try {
                    tripJSONObject.put(KEY_TYPE, TYPE_TRIP);
                    tripJSONObject.put("_id", c.getLong(colId));

                    tripJSONObject.put("julian_day", julianDay);

                    // You drive from start to end.
                    tripJSONObject.put("start_time", startTime);
                    tripJSONObject.put("start_lat", startLat);
                    tripJSONObject.put("start_lng", startLng);
                    tripJSONObject.put("start_name", startName);
                    tripJSONObject.put("start_km", startKm);

                    tripJSONObject.put("goal_lat", goalLat);
                    tripJSONObject.put("goal_lng", goalLng);
                    tripJSONObject.put("goal_name", goalName);
                    tripJSONObject.put("driven_km", drivenKm);
                    tripJSONObject.put("private_usage", c.getInt(colPrivateUsage));
                    tripJSONObject.put("purpose", c.getString(colPurpose));
                    tripJSONObject.put("num_refuels", c.getInt(colNumRefuels));
                } catch (JSONException ignored) {
                }
                objects.add(tripJSONObject);
                // Keeps this trip's start so the next, older row can be checked against it and a
                // missing entry can end at this place and time.
                lastTripStartKm = startKm;
                lastTripStartTime = startTime;
                lastTripStartLat = startLat;
                lastTripStartLng = startLng;
                lastTripStartName = startName;
                c.moveToNext();
            }
        }
        // Reached even for an empty cursor, since moveToFirst then returns false and the loop is
        // skipped.
        c.close();
        return objects;
    }

    @Override
    public void onUndo() {
        clearCurrentRemovedView();
    }

    /**
     * With no pending id, the next getView for that trip shows its content instead of the undo
     * layout.
     */
    protected void clearCurrentRemovedView() {
        mCurrentRemovedViewId = -1;
    }

    @Override
    public void onViewSwiped(View view, int position) {
        if (view instanceof ContextualUndoView) {
            ContextualUndoView contextualUndoView = (ContextualUndoView) view;
            // A first swipe turns the row into its undo layout and commits any other removal still
            // pending, so at most one item waits for undo at a time.
            if (contextualUndoView.isContentDisplayed()) {
                // User has swiped the view.
                restoreViewPosition(view);
                contextualUndoView.displayUndo();
                removePreviousContextualUndoIfPresent();
                // The item id is the trip _id taken from the content view, not the list position.
                setCurrentRemovedView((int) contextualUndoView.getItemId());
            } else if (mCurrentRemovedViewId != -1) {
                // Swiped while the undo layout is shown: remove the pending item.
                performRemoval();
            }
        }
    }

    @Override
    public void onListScrolled() {
        // No need to do anything on list scrolled.
    }

    @Override
    public void onViewClicked(View view, final int position) {
        // Trip rows report their _id rather than the position, and a click on the row pending
        // removal is ignored.
        long itemId = getItemId(position);
        if (view instanceof ContextualUndoView) {
            ContextualUndoView contextualUndoView = (ContextualUndoView) view;
            itemId = contextualUndoView.getItemId();
            if (mCurrentRemovedViewId == itemId) {
                return;
            }
        }
        // No AdapterView is passed, so the listener cannot rely on its first argument.
        mOnItemClickListener.onItemClick(null, view, position, itemId);
    }

    /**
     * Swipes move and fade rows, so a recycled or reshown row must start from the plain state.
     */
    private void restoreViewPosition(View view) {
        // Reset view presentation
        view.setAlpha(1f);
        view.setTranslationX(0);
    }

    public void removePreviousContextualUndoIfPresent() {
        if (mCurrentRemovedViewId != -1) {
            performRemoval();
        }
    }

    private void setCurrentRemovedView(int viewId) {
        this.mCurrentRemovedViewId = viewId;
    }

    /**
     * The delete listener receives a fresh wrapper that only carries the pending item id, not the
     * on-screen view; clearing the id afterwards lets a later swipe start a new removal.
     */
    private void performRemoval() {
        ContextualUndoView deleteView = new ContextualUndoView(mContext, mLayoutResource);
        deleteView.setItemId(mCurrentRemovedViewId);
        mOnDeleteListener.onDeleteItem(deleteView);
        clearCurrentRemovedView();
    }

    /**
     * Set through ContextualUndoAdapterInterface; handleTrip throws IllegalStateException while
     * this or the undo button resource is still -1.
     */
    @Override
    public void setLayoutResource(int layoutResId) {
        mLayoutResource = layoutResId;
    }

    @Override
    public void setUndoButtonResource(int undoButtonResource) {
        mUndoButtonResource = undoButtonResource;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void setOnDeleteListener(RemoveViewAnimatorListenerAdapter.OnDeleteListener onDeleteListener) {
        this.mOnDeleteListener = onDeleteListener;
    }
}
