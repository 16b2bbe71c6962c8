/*
 * A two-page vertical container that scrolls between a map page and a list page. The map and a
 * pop-up overlay fill the first page above a control bar, and the options bar, status bar and
 * RecyclerView are stacked below it. onInterceptTouchEvent decides when a vertical drag starts,
 * and onTouchEvent moves the content and picks a page on release. snapToView either jumps or
 * starts a Scroller animation, and computeScroll commits mNextView into mCurrentView once the
 * animation ends. Until the first call to the one-argument snapToView, onMeasure re-snaps to the
 * current page without animation whenever the measured height changes.
 */
package de.daldazo.servicenative.dealersearch;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceTextView;
import de.daldazo.servicenative.utils.Utils;

public class MapListView extends ViewGroup implements View.OnClickListener
{
    /**
     * Held in mNextView whenever no animated snap is pending, so computeScroll has nothing to
     * commit.
     */
    public static final int INVALID_VIEW = -1;

    /**
     * The map view.
     */
    public static final int MAP_VIEW = 0;

    /**
     * The list view.
     */
    public static final int LIST_VIEW = 1;

    /**
     * These tags are set on the option views by addOption and returned by getFilterTag.
     */
    public static final int TAG_ALL = 0;
    public static final int TAG_ZIP = 1;
    public static final int TAG_CITY = 2;
    public static final int TAG_NAME = 3;

    /**
     * Each row pairs a filter tag with its label string resource. Row order gives the
     * left-to-right order of the option views, and the first row is the one selected at
     * construction.
     */
    private static final int[][] OPTIONS_DATA = {
            {TAG_ALL, R.string.dealers_list_searchbar_option_all_fields},
            {TAG_ZIP, R.string.dealers_list_searchbar_option_zip},
            {TAG_CITY, R.string.dealers_list_searchbar_option_city},
            {TAG_NAME, R.string.dealers_list_searchbar_option_name}
    };

    /**
     * Touch state if the touch is resting.
     */
    public static final int TOUCH_STATE_REST = 0;

    /**
     * Touch state if the touch is scrolling.
     */
    public static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Drives the animated snaps started in snapToView; computeScroll reads its current position on
     * each frame.
     */
    private final Scroller mScroller;
    /**
     * Obtained on the first onTouchEvent and recycled only after an ACTION_UP that ends a drag.
     */
    private VelocityTracker mVelocityTracker;

    private final MapView mMapView;
    /**
     * Set on each intercepted ACTION_DOWN and cleared by checkStartScroll once the finger moves
     * past the slop.
     */
    private boolean mAllowLongPress;

    private final LinearLayout mControlView;
    private final EditText mTxtFilter;
    private final ImageView mBtnFilter;
    private final ImageView mBtnToggle;
    private final LinearLayout mOptionsView;
    private final TextView mStatusView;
    private final View mPopUpView;

    private final RecyclerView mRecyclerView;

    /**
     * Half the system touch slop, so a drag starts after less movement than the platform default.
     */
    private final int mTouchSlop;
    private float mLastMotionY;
    private float mLastMotionX;
    private final int mMaximumVelocity;

    private OnExtClickListener mListener;

    /**
     * Theme action bar height in pixels, subtracted from the scroll offset of the list page in
     * snapToView.
     */
    private int mActionBarSize;

    /**
     * Measured height of this view, which is one page; onLayout also uses it as the top of the
     * options bar.
     */
    private int mPageHeight;

    /**
     * Bar heights in dp, converted to pixels with Utils.dipToPx in onMeasure.
     */
    private static final int HEIGHT_CONTROL_BAR = 68;
    private static final int HEIGHT_OPTIONS_BAR = 68;
    private static final int HEIGHT_STATUS_BAR = 30;

    /**
     * Fling threshold in pixels per second, because onTouchEvent computes velocity with a unit of
     * 1000 ms.
     */
    private static final int SNAP_VELOCITY = 1000;

    /**
     * Stays true until the first snapToView(int) call; while it is true, height changes re-snap
     * without animation.
     */
    private boolean mShouldDoInitialSnap = true;

    /**
     * Page that has settled; mNextView holds the target page while an animation runs.
     */
    private int mCurrentView = LIST_VIEW;
    private int mNextView = INVALID_VIEW;

    GoogleMap mGoogleMap;

    /**
     * Quintic ease-out, f(t) = (t - 1)^5 + 1, so f(0) = 0, f(0.5) = 0.96875 and f(1) = 1: the snap
     * covers most of its distance early and slows at the end.
     */
    private class SmoothInterpolator implements Interpolator
    {
        public float getInterpolation(float t)
        {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    }

    /**
     * Either TOUCH_STATE_REST or TOUCH_STATE_SCROLLING; only SCROLLING lets onTouchEvent move the
     * content.
     */
    private int mTouchState = TOUCH_STATE_REST;

    public MapListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MapListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        Resources res = getResources();

        final TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        // Falls back to 0 when the theme does not define the attribute.
        mActionBarSize =  (int) a.getDimension(0, 0);
        a.recycle();

        final int BUTTON_PADDING = res.getDimensionPixelSize(R.dimen.button_padding);

        // Zoom controls are disabled in the map options.
        mMapView = new MapView(context, new GoogleMapOptions().zoomControlsEnabled(false));

        // Inflated without attaching, so the layout params come from this parent; the view is
        // added later with addView.
        mControlView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dealer_search_controller_view, this, false);

        mPopUpView = LayoutInflater.from(context).inflate(R.layout.dealer_search_popup, this, false);
        // Stays invisible until shown through getPopUpView; snapToView(int) hides it again for any
        // target other than the map.
        mPopUpView.setVisibility(View.INVISIBLE);

        mTxtFilter = (EditText) mControlView.findViewById(R.id.search);
        mTxtFilter.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                final int action = event.getAction();
                // Releasing a touch on the filter text brings up the list page. Returning false
                // lets the EditText still handle the touch itself for focus and cursor placement.
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                {
                    snapToView(LIST_VIEW);
                }
                return false;
            }
        });

        mBtnFilter = (ImageView) mControlView.findViewById(R.id.filter);
        mBtnFilter.setOnClickListener(this);

        mBtnToggle = (ImageView) mControlView.findViewById(R.id.toggle);
        mBtnToggle.setOnClickListener(this);

        mOptionsView = new LinearLayout(context);
        mOptionsView.setBackgroundColor(res.getColor(R.color.grey_400));
        mOptionsView.setPadding(BUTTON_PADDING, 0, BUTTON_PADDING, 0);
        mOptionsView.setGravity(Gravity.CENTER_VERTICAL);

        // Builds one tappable option view per OPTIONS_DATA row.
        for (int[] optionData : OPTIONS_DATA)
        {
            addOption(context, mOptionsView, optionData);
        }

        // initially activate first option
        activateFilterOption(mOptionsView.getChildAt(0));

        mStatusView = new TypefaceTextView(context);
        mStatusView.setBackgroundResource(R.color.grey_500);
        mStatusView.setTextColor(res.getColor(R.color.grey_900));
        mStatusView.setTextSize(12);
        mStatusView.setPadding(BUTTON_PADDING, 0, BUTTON_PADDING, 0);
        mStatusView.setGravity(Gravity.CENTER_VERTICAL);

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Add order is child index order, which dispatchDraw uses as draw order, so the pop-up is
        // drawn above the map.
        this.addView(mMapView);
        this.addView(mPopUpView);
        this.addView(mControlView);
        this.addView(mOptionsView);
        this.addView(mStatusView);
        this.addView(mRecyclerView);

        // The custom interpolator shapes every animated snap.
        mScroller = new Scroller(getContext(), new SmoothInterpolator());

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Maximum fling velocity caps the value read from the VelocityTracker on release.
        mTouchSlop = configuration.getScaledTouchSlop() / 2;
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Option views use width 0 with weight 1, so the options share the bar width equally; the tag
     * and text come from one OPTIONS_DATA row.
     */
    private void addOption(Context context, LinearLayout optionsView, int[] optionData)
    {
        TextView view = new TypefaceTextView(context);
        view.setTextSize(12);
        view.setTag(optionData[0]);
        view.setText(optionData[1]);
        view.setTextColor(getResources().getColor(R.color.grey_900));
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablePadding(Utils.dipToPx(context, 2));
        // The option icon is drawn above the label, 2 dp away from it.
        view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dealer_filter_option, 0, 0);
        view.setOnClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        optionsView.addView(view, params);
    }

    /**
     * Sets the listener for external clicks
     *
     * @param listener
     *            OnExtClickListener
     */
    public void setOnExtClickListener(OnExtClickListener listener)
    {
        mListener = listener;
    }

    public MapView getMapView()
    {
        return mMapView;
    }

    public GoogleMap getMap()
    {
        return mMapView.getMap();
    }

    /**
     * Returns typ of current view.
     * 
     * @return View type.
     */
    public int getCurrentViewType()
    {
        return mCurrentView;
    }

    /**
     * Returns the filter text view.
     * 
     * @return Text view.
     */
    public EditText getFilterText()
    {
        return mTxtFilter;
    }

    /**
     * Sets the filter hint.
     * 
     * @param resId
     *            String resource entry.
     */
    public void setFilterHint(int resId)
    {
        mTxtFilter.setHint(resId);
    }

    /**
     * Returns the RecyclerView.
     * 
     * @return The RecyclerView.
     */
    public RecyclerView getRecyclerView()
    {
        return mRecyclerView;
    }

    /**
     * Hides the filter button.
     */
    public void hideFilterButton()
    {
        mBtnFilter.setVisibility(GONE);
    }

    @Override
    public void computeScroll()
    {
        // While the Scroller runs, each frame applies its position and posts another redraw. Once
        // it has finished, the pending target is committed a single time, because mNextView is
        // reset to INVALID_VIEW.
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        else if (mNextView != INVALID_VIEW)
        {
            mCurrentView = mNextView;
            mNextView = INVALID_VIEW;
            // Turns off cached drawing, which was switched on when the snap animation started.
            clearChildrenCache();

            if (mCurrentView == MAP_VIEW)
            {
                // The checked state on the toggle icon marks that the map page is showing, and the
                // keyboard is hidden because the filter field goes off screen.
                mBtnToggle.setImageState(new int[]{android.R.attr.state_checked}, true);
                hideSoftInput();
            }
            else
            {
                mBtnToggle.setImageState(new int[]{}, true);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Draws visible children in index order and skips the rest, so the invisible pop-up costs
        // nothing to draw.
        final long drawingTime = getDrawingTime();
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE)
            {
                drawChild(canvas, child, drawingTime);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The previous page height is kept so that a size change can be detected after measuring.
        int height = mPageHeight;

        mPageHeight = getMeasuredHeight();

        int heightControl = Utils.dipToPx(getContext(), HEIGHT_CONTROL_BAR);

        // Example at density 2 with a page of 1000 px: control and options are 136 px each and
        // status is 60 px, so the map and pop-up get 864 px and the list gets 1000 - 136 - 136 -
        // 60 = 668 px.
        int heightMap = mPageHeight - heightControl;
        int heightOptions = Utils.dipToPx(getContext(), HEIGHT_OPTIONS_BAR);
        int heightStatus = Utils.dipToPx(getContext(), HEIGHT_STATUS_BAR);
        int heightList = mPageHeight - heightControl - heightOptions - heightStatus;

        mMapView.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightMap, MeasureSpec.EXACTLY));

        mPopUpView.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightMap, MeasureSpec.EXACTLY));

        mControlView.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightControl, MeasureSpec.EXACTLY));

        mOptionsView.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightOptions, MeasureSpec.EXACTLY));

        mStatusView.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightStatus, MeasureSpec.EXACTLY));

        mRecyclerView.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightList, MeasureSpec.EXACTLY));

        // Snaps with duration 0, which sets mCurrentView and the scroll position at once instead
        // of animating.
        if (height != mPageHeight)
        {
            if (mShouldDoInitialSnap)
            {
                snapToView(mCurrentView, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Children are stacked over two pages. With the example sizes, the map and pop-up span
        // 0..864, the control bar 864..1000, the options 1000..1136, the status bar 1136..1196,
        // and the list 1196..1864 (2 * 1000 - 136).
        int heightControl = mControlView.getMeasuredHeight();
        int heightOptions = mOptionsView.getMeasuredHeight();
        int heightStatus = mStatusView.getMeasuredHeight();

        int rWidth = r - l;

        // content screens
        mMapView.layout(0, 0, rWidth, mPageHeight - heightControl);
        mPopUpView.layout(0, 0, rWidth, mPageHeight - heightControl);

        mControlView.layout(0, mPageHeight - heightControl, rWidth, mPageHeight);
        mOptionsView.layout(0, mPageHeight , rWidth, mPageHeight + heightOptions);
        mStatusView.layout(0, mPageHeight + heightOptions, rWidth, mPageHeight + heightOptions + heightStatus);
        mRecyclerView.layout(0, mPageHeight + heightOptions + heightStatus, rWidth, (mPageHeight * 2) - heightControl);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // The masked action is used, so pointer-specific variants compare equal to their base
        // actions.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        /*
         * Once a vertical scroll has started, take the remainder of all move
         * events in onTouchEvent.
         */
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST)
        {
            return true;
        }

        final float y = event.getY();
        final float x = event.getX();

        // The down position becomes the reference point for slop checks and for detecting a
        // downward pull.
        if (action == MotionEvent.ACTION_DOWN)
        {
            mLastMotionX = x;
            mLastMotionY = y;
        }

        // Before a drag has started, touches on the map are always left to the map. Touches on the
        // list are left to it unless the list is empty, or the move goes below the start point
        // while the first item is fully at the top. Touches on the bars fall through to the checks
        // below.
        if (mTouchState != TOUCH_STATE_SCROLLING)
        {
            // Converts the touch position into content coordinates, because children are laid out
            // in unscrolled space.
            final int scrollPosY = (int) y + getScrollY();
            // check if the touch is on the map view
            if (scrollPosY >= mMapView.getTop() && scrollPosY <= mMapView.getBottom())
            {
                return false;
            }
            else if (scrollPosY >= mRecyclerView.getTop() && scrollPosY <= mRecyclerView.getBottom())
            {
                // leave the touch to the list unless it is pulled down while the list is scrolled to the top
                if ((mRecyclerView.getChildCount() > 0)
                    && (action != MotionEvent.ACTION_MOVE || !(y > mLastMotionY) || mRecyclerView.getChildAt(0).getTop() != 0
                        || ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() != 0))
                {
                    return false;
                }
            }
        }

        switch (action)
        {
        case MotionEvent.ACTION_MOVE:
            if (mTouchState == TOUCH_STATE_REST)
            {
                checkStartScroll(x, y);
            }
            break;
        case MotionEvent.ACTION_DOWN:
            mAllowLongPress = true;
            // A down during a running snap counts as an immediate drag, so the gesture is
            // intercepted at once and onTouchEvent aborts the animation.
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Release the drag.
            clearChildrenCache();
            mTouchState = TOUCH_STATE_REST;
            break;
        }

        /*
         * The only time we want to intercept motion events is if we are
         * in the drag mode.
         */
        return mTouchState != TOUCH_STATE_REST;
    }

    /*
     * Starts a vertical scroll once the touch has moved farther than the touch
     * slop along the Y axis, and cancels any pending long press on any move
     * beyond the slop.
     */
    private void checkStartScroll(float x, float y)
    {
        int xDiff = (int) Math.abs(x - mLastMotionX);
        int yDiff = (int) Math.abs(y - mLastMotionY);

        // Example: a system slop of 16 px gives mTouchSlop 8, so a 9 px move on either axis counts
        // as moved.
        boolean xMoved = xDiff > mTouchSlop;
        boolean yMoved = yDiff > mTouchSlop;

        if (xMoved || yMoved)
        {
            if (yMoved)
            {
                // The keyboard is hidden before a vertical drag can carry the filter field away.
                hideSoftInput();

                // Scroll if the user moved far enough along the Y axis
                mTouchState = TOUCH_STATE_SCROLLING;
                // Children are drawn from cache during the drag; computeScroll or a release in
                // onInterceptTouchEvent turns this off again.
                enableChildrenCache();
            }
            // Either way, cancel any pending longpress
            if (mAllowLongPress)
            {
                mAllowLongPress = false;
                // Try canceling the long press. It could also have
                // been scheduled by a distant descendant, so use the mAllowLongPress flag to block
                // everything
                if (mCurrentView == MAP_VIEW)
                {
                    mMapView.cancelLongPress();
                }
                else
                {
                    mRecyclerView.cancelLongPress();
                }
            }
        }
    }

    private void enableChildrenCache()
    {
        // Both building and using the cache are switched on, while clearChildrenCache only stops
        // using it.
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
    }

    private void clearChildrenCache()
    {
        setChildrenDrawnWithCacheEnabled(false);
    }

    private void hideSoftInput()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so the keyboard is hidden for whichever field in the
        // window has it.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event is added to the tracker, so the release velocity reflects the whole gesture.
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            // Catching a running snap stops it where it is, so the content follows the finger from
            // there.
            if (!mScroller.isFinished())
            {
                mScroller.abortAnimation();
            }
            mLastMotionY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mTouchState == TOUCH_STATE_REST)
            {
                checkStartScroll(x, y);
            }
            else if (mTouchState == TOUCH_STATE_SCROLLING)
            {
                // apply drag to the y
                int deltaY = (int) (mLastMotionY - y);
                mLastMotionY = y;
                // Past either end, above the map top or below the list bottom, the drag moves half
                // as far: a 30 px finger move scrolls 15 px, which gives resistance.
                if (getScrollY() < 0 || getScrollY() + mPageHeight > mRecyclerView.getBottom())
                {
                    deltaY /= 2;
                }
                scrollBy(0, deltaY);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mTouchState == TOUCH_STATE_SCROLLING)
            {
                // Overscroll past either end always picks the page at that end, whatever the
                // velocity.
                if (getScrollY() < 0)
                {
                    snapToView(MAP_VIEW);
                }
                else if (getScrollY() > mPageHeight)
                {
                    snapToView(LIST_VIEW);
                }
                else
                {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Units of 1000 give pixels per second, capped at the maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    // A negative velocity means the finger moved up, which reveals the list.
                    // Example: -1500 snaps to the list, and 800 falls through to the position
                    // test.
                    if (velocityY < -SNAP_VELOCITY)
                    {
                        snapToView(LIST_VIEW);
                    }
                    else if (velocityY > SNAP_VELOCITY)
                    {
                        snapToView(MAP_VIEW);
                    }
                    else
                    {
                        // A slow release picks the nearer page by position. For example, with a
                        // height of 1000 a scroll of 600 snaps to the list and 400 snaps to the
                        // map.
                        if (getScrollY() > getHeight() / 2)
                        {
                            snapToView(LIST_VIEW);
                        }
                        else
                        {
                            snapToView(MAP_VIEW);
                        }
                    }
                }

                if (mVelocityTracker != null)
                {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
            }
            mTouchState = TOUCH_STATE_REST;
            break;
        case MotionEvent.ACTION_CANCEL:
            mTouchState = TOUCH_STATE_REST;
        }

        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Snaps to the given view with an animation.
     *
     * @param whichView
     *            Which view to snap to.
     */
    public void snapToView(int whichView)
    {
        // Any explicit snap ends the automatic re-snap that onMeasure does on height changes.
        mShouldDoInitialSnap = false;
        if (whichView != MapListView.MAP_VIEW)
        {
            mPopUpView.setVisibility(INVISIBLE);
        }
        // Uses a fixed 500 ms animation.
        snapToView(whichView, 500);
    }

    /**
     * Snaps to a the given view with an animation and custom animation duration.
     *
     * @param whichView
     *            The view to snap to; 0 for first view, 1 for second view, etc.
     * @param duration
     *            The duration in ms for the animation, 0 for no animation.
     */
    public void snapToView(int whichView, int duration)
    {
        final int targetY;
        if (whichView == MapListView.MAP_VIEW)
        {
            // The map page is at scroll offset 0.
            targetY = 0;
        }
        else
        {
            // The list page stops one action bar height short of the map bottom. Example: 864 -
            // 112 = 752, which puts the control bar 112 px below the top of the view.
            targetY = mMapView.getMeasuredHeight() - mActionBarSize;
        }
        // A duration of 0 jumps at once and settles mCurrentView directly, with no commit left for
        // computeScroll.
        if (duration == 0)
        {
            mCurrentView = whichView;
            mNextView = INVALID_VIEW;
            scrollTo(0, targetY);
        }
        else
        {
            // The target page is committed in computeScroll when the Scroller finishes;
            // mCurrentView keeps the old page until then.
            mNextView = whichView;
            enableChildrenCache();
            int delta = targetY - getScrollY();
            // Animates from the current offset by the remaining distance, so a snap started
            // mid-drag or mid-animation still lands on targetY.
            mScroller.startScroll(0, getScrollY(), 0, delta, duration);
            // Invalidating causes computeScroll to run on the next frame and start reading the
            // Scroller.
            invalidate();
        }
    }

    /**
     * Returns if long press is allowed.
     *
     * @return boolean The value flag indicating whether to allow or not.
     */
    public boolean allowLongPress()
    {
        // True from an intercepted ACTION_DOWN until the touch moves past the slop.
        return mAllowLongPress;
    }

    /**
     * onFilterClick comes from the filter button, and onOptionChanged comes after an option view
     * has been selected.
     */
    public interface OnExtClickListener
    {
        public void onFilterClick();

        public void onOptionChanged();
    }

    @Override
    public void onClick(View v)
    {
        // Any view other than the two buttons is treated as a filter option, because only the
        // option views and the buttons register this listener.
        if (v == mBtnFilter)
        {
            if (mListener != null)
            {
                mListener.onFilterClick();
            }
        }
        else if (v == mBtnToggle)
        {
            // The toggle flips by the settled page, so a tap during an animation uses the page the
            // animation started from.
            if (mCurrentView == MAP_VIEW)
            {
                snapToView(LIST_VIEW);
            }
            else
            {
                snapToView(MAP_VIEW);
            }
        }
        else
        {
            activateFilterOption(v);
            if (mListener != null)
            {
                mListener.onOptionChanged();
            }
        }
    }

    private void activateFilterOption(View newlySelectedOption)
    {
        // deselect all
        for(int i = 0; i < mOptionsView.getChildCount(); i++)
        {
            // Clears every option first, so at most one option is selected afterwards.
            mOptionsView.getChildAt(i).setSelected(false);
        }
        // select one
        newlySelectedOption.setSelected(true);
    }

    public void setStatusText(CharSequence text)
    {
        mStatusView.setText(text);
    }

    /**
     * Shows the filter as activated and deactivated.
     * 
     * @param active
     *            Is filter activated.
     */
    public void setFilterActive(boolean active)
    {
        // The checked drawable state marks the filter as active, and an empty state set marks it
        // as inactive.
        mBtnFilter.setImageState(active ? new int[]{android.R.attr.state_checked} : new int[0], true);
    }

    /**
     * @return Current filter tag.
     */
    public int getFilterTag()
    {
        // Returns the tag of the first selected option, which is the Integer boxed from the int
        // passed to setTag. It returns TAG_ALL if no option is selected.
        for (int i = 0; i < mOptionsView.getChildCount(); i++)
        {
            if (mOptionsView.getChildAt(i).isSelected())
            {
                return (Integer)mOptionsView.getChildAt(i).getTag();
            }
        }
        return TAG_ALL;
    }

    /**
     * @return The pop up view.
     */
    public View getPopUpView()
    {
        return mPopUpView;
    }
}
