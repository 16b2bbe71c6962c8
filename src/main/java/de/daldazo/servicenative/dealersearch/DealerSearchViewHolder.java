/*
 * Shows one dealer as a list row and handles that row's actions. onBindView fills the row from a
 * Dealer, highlights the current filter text in the name, postcode and city, chooses which action
 * buttons are visible and registers the holder with a ShownId shared between rows. The ShownId
 * holds the id of the expanded dealer: clicking a row writes its id, or -1, into it, and
 * onShownIdChange expands the row whose dealer matches and collapses the others. The favourite box
 * writes to the dealer provider, and the action buttons start other screens through a weakly held
 * activity.
 */
package de.daldazo.servicenative.dealersearch;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.model.Dealer;
import de.daldazo.servicenative.model.EmailContent;
import de.daldazo.servicenative.service.request.ServiceRequestActivity;
import de.daldazo.servicenative.utils.Utils;
import de.daldazo.servicenative.webview.WebViewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DealerSearchViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, ShownId.OnChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Matches only postcodes made entirely of digits, because the pattern is anchored at both
     * ends. For example, "10115" matches and "AB1 2CD" does not.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^\\d+$");

    /**
     * Weakly held so the holder does not keep the activity alive. Each action handler does nothing
     * once the activity has been cleared.
     */
    private WeakReference<Activity> mActivity;
    /**
     * The dealer currently shown. It is null until the first onBindView, and the row click and
     * action handlers do nothing while it is null.
     */
    Dealer mDealer;
    /**
     * Shared with the other rows; holds the id of the expanded dealer, or -1 after the expanded
     * row is collapsed by a click.
     */
    ShownId mShownId;

    /**
     * Optional subject and body for the mail action; it may be null.
     */
    private EmailContent mEmailContent;

    /**
     * True when the service request address string resource is non-empty. It makes the request
     * button visible and keeps the offers button hidden.
     */
    private boolean mRequestEnabled;

    @Bind(R.id.name)
    TextView mNameText;
    @Bind(R.id.address)
    TextView mAddressText;
    @Bind(R.id.distance)
    TextView mDistanceText;
    @Bind(R.id.street)
    TextView mStreetText;
    @Bind(R.id.phone)
    TextView mPhoneText;
    @Bind(R.id.favorite)
    CheckBox mFavImage;
    @Bind(R.id.selected_section)
    View     mSection;
    @Bind(R.id.call)
    View     mCall;
    @Bind(R.id.email)
    View     mEmail;
    @Bind(R.id.navi)
    View     mNavi;
    @Bind(R.id.offers)
    View     mOffers;
    @Bind(R.id.request)
    View     mRequest;

    /**
     * Reads the request flag and binds the views before making the whole row clickable through
     * onClick.
     */
    public DealerSearchViewHolder(View view, Activity activity) {
        super(view);
        mActivity = new WeakReference<>(activity);
        mRequestEnabled = !TextUtils.isEmpty(
                itemView.getContext().getString(R.string.service_request_email_address));
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
    }

    /**
     * mapListView may be null, in which case nothing is highlighted. Otherwise its filter text is
     * read again on each fresh bind.
     */
    public void onBindView(Dealer dealer, MapListView mapListView, ShownId shownId, EmailContent emailContent) {
        // Nothing below runs when the holder already shows this very dealer object; a reload
        // brings new objects, so their favourite flag and the search highlight are shown anew.
        if (mDealer != dealer) {
            mDealer = dealer;
            mShownId = shownId;
            mEmailContent = emailContent;
            String name = dealer.name;
            String postcode = dealer.postcode;
            String city = dealer.city;

            // A postcode is kept only when it is all digits, with a trailing space to separate it
            // from the city: "10115" with city "Town" gives "10115 Town". A null, empty or
            // non-numeric postcode becomes "", so only the city shows.
            if (TextUtils.isEmpty(postcode)) {
                postcode = "";
            }
            else {
                Matcher m = NUMBER_PATTERN.matcher(postcode);
                if (m.find()) {
                    postcode = postcode + " ";
                }
                else {
                    postcode = "";
                }
            }

            String query = (null == mapListView ? null : mapListView.getFilterText().getText()
                    .toString());
            if (!TextUtils.isEmpty(query)) {
                // Quoting makes regex characters in the query match literally, (?i) ignores case,
                // and $1 keeps the original casing inside the bold tags: query "to" turns "Town"
                // into "<b>To</b>wn". The name and city must not be null when a query is set.
                String expr = String.format("(?i)(%s)", Pattern.quote(query));
                String repl = "<b>$1</b>";
                name = name.replaceAll(expr, repl);
                postcode = postcode.replaceAll(expr, repl);
                city = city.replaceAll(expr, repl);
            }
            // fromHtml turns the bold tags into styled text; it interprets any other markup in
            // these fields as well.
            mNameText.setText(Html.fromHtml(name));
            mAddressText.setText(Html.fromHtml(postcode + city));
            mDistanceText.setText(dealer.distance);

            mStreetText.setText(dealer.street);
            mPhoneText.setText(dealer.phone);

            // The listener is detached while the stored state is set, so binding a row does not
            // write the favourite back to the provider.
            mFavImage.setOnCheckedChangeListener(null);
            mFavImage.setChecked(dealer.is_favorite);
            mFavImage.setOnCheckedChangeListener(this);

            // Calling needs both telephony hardware and a non-empty phone number.
            mCall.setVisibility(itemView.getContext().getPackageManager()
                                        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                                && !TextUtils.isEmpty(dealer.phone) ? View.VISIBLE : View.GONE);

            mEmail.setVisibility(!TextUtils.isEmpty(dealer.email) ? View.VISIBLE : View.GONE);
            // Navigation is offered only when both coordinates are present; NaN marks a missing
            // one.
            mNavi.setVisibility(
                    !Float.isNaN(dealer.latitude) && !Float.isNaN(dealer.longitude) ? View.VISIBLE
                                                                                    : View.GONE);
            // Offers and request never show together: when requests are enabled only the request
            // button shows, and otherwise offers show when a catalog URL exists.
            mOffers.setVisibility(
                    !TextUtils.isEmpty(dealer.catalog_url) && !mRequestEnabled ? View.VISIBLE
                                                                               : View.GONE);
            mRequest.setVisibility(mRequestEnabled ? View.VISIBLE : View.GONE);

            // Registers for shown-id changes so this row can follow the expansion state set by
            // other rows.
            mShownId.addListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs only for changes made after binding, because onBindView detaches this listener
        // while it sets the stored state.
        onFavoriteChange();
    }

    /**
     * Writes the checkbox state to the provider as one batch, so a second toggle before the list
     * reloads undoes the first.
     */
    void onFavoriteChange() {
        try {
            ContentResolver cr = itemView.getContext().getContentResolver();
            // Both updates target the partners path of the dealer provider, and the batch is
            // applied under the authority string passed below.
            Uri uri = Uri.withAppendedPath(DealerProvider.CONTENT_URI, "partners");

            ContentValues cv = new ContentValues(1);

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // only one dealer can be the favorite: reset all others first
            if (mFavImage.isChecked()) {
                // The reset clears every row whose flag is 1, including this dealer's own row; the
                // next operation then sets this row again. When the box is unchecked, only this
                // dealer's row is written.
                cv.put("is_favorite", 0);
                operations.add(ContentProviderOperation.newUpdate(uri)
                                       .withSelection("is_favorite =?", new String[]{"1"})
                                       .withValues(cv)
                                       .build());
            }

            // A checked box is written as 1, an unchecked one as 0.
            cv.put("is_favorite", mFavImage.isChecked() ? 1 : 0);
            // Selects the row by its _id column, matched as text: dealer 42 gives the selection
            // "_id =?" with the argument "42".
            operations.add(ContentProviderOperation.newUpdate(uri)
                                   .withValues(cv)
                                   .withSelection(BaseColumns._ID + " =?",
                                           new String[]{String.valueOf(mDealer.id)})
                                   .build());

            // A failure is only logged, and the checkbox keeps its new state even if nothing was
            // written.
            cr.applyBatch("de.daldazo.service.partners", operations);
        }
        catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.call)
    void onCallClick() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
        // phone string is put into the tel: URI exactly as stored.
        Activity activity = mActivity.get();

        if (activity != null && mDealer != null) {
            Intent dialerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mDealer.phone));
            activity.startActivity(dialerIntent);
        }
    }

    @OnClick(R.id.email)
    void onEmailClick() {
        Activity activity = mActivity.get();

        if (activity != null && mDealer != null) {
            // SENDTO with a bare mailto: URI offers only mail apps. The address goes into
            // EXTRA_EMAIL as a one-element array.
            Intent emailClient = new Intent(Intent.ACTION_SENDTO);
            emailClient.setData(Uri.parse("mailto:"));
            emailClient.putExtra(Intent.EXTRA_EMAIL, new String[]{mDealer.email});
            if (mEmailContent != null) {
                emailClient.putExtra(Intent.EXTRA_SUBJECT, mEmailContent.subject);
                emailClient.putExtra(Intent.EXTRA_TEXT, mEmailContent.text);
            }

            // Starts only when some app can handle the intent, so a device without a mail app does
            // nothing instead of failing.
            if (emailClient.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(emailClient);
            }
        }
    }

    @OnClick(R.id.navi)
    void onNaviClick() {
        Activity activity = mActivity.get();

        if (activity != null && mDealer != null) {
            // The coordinates are checked here as well as when the button's visibility is set, so
            // NaN never reaches navigation.
            if (!Float.isNaN(mDealer.latitude) && !Float.isNaN(mDealer.longitude)) {
                Utils.startFailSafeNavigation(activity,
                                     mDealer.latitude, mDealer.longitude, false);
            }
        }
    }

    @OnClick(R.id.offers)
    void onOffersClick() {
        Activity activity = mActivity.get();

        if (activity != null && mDealer != null) {
            Intent webViewIntent = new Intent(activity, WebViewActivity.class);

            // The URL is not checked here; the offers button is visible only when it was non-empty
            // at bind time.
            webViewIntent.putExtra("WebViewActivityUrl", mDealer.catalog_url);
            activity.startActivity(webViewIntent);
        }
    }

    @OnClick(R.id.request)
    void onRequestClick() {
        Activity activity = mActivity.get();

        if (activity != null && mDealer != null) {
            Intent requestIntent = new Intent(activity, ServiceRequestActivity.class);
            // The dealer's name is sent as the request location.
            requestIntent.putExtra("location", mDealer.name);
            activity.startActivity(requestIntent);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicking the expanded row collapses it and sets the shared id to -1; clicking any other
        // row expands it and makes its id the shown one. For example, with dealer 7 expanded, a
        // click on dealer 9's row sets the id to 9.
        if (null != mDealer) {
            // toggle view to show address and favorite
            if (mShownId.getId() == mDealer.id) {
                mStreetText.setVisibility(View.GONE);
                mPhoneText.setVisibility(View.GONE);
                mFavImage.setVisibility(View.GONE);
                mSection.setVisibility(View.GONE);
                mShownId.setId(-1L);
            }
            else {
                mStreetText.setVisibility(View.VISIBLE);
                mPhoneText.setVisibility(View.VISIBLE);
                mFavImage.setVisibility(View.VISIBLE);
                mSection.setVisibility(View.VISIBLE);
                mShownId.setId(mDealer.id);
            }
        }
    }

    @Override
    public void onShownIdChange(long shownId) {
        // Toggles the same four views as onClick, so each row's expanded look follows the shared
        // id rather than its own last click.
        if (null != mDealer) {
            if (shownId == mDealer.id) {
                mStreetText.setVisibility(View.VISIBLE);
                mPhoneText.setVisibility(View.VISIBLE);
                mFavImage.setVisibility(View.VISIBLE);
                mSection.setVisibility(View.VISIBLE);
            }
            else {
                mStreetText.setVisibility(View.GONE);
                mPhoneText.setVisibility(View.GONE);
                mFavImage.setVisibility(View.GONE);
                mSection.setVisibility(View.GONE);
            }
        }
    }
}
