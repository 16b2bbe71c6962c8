/*
 * Contact screen that offers call and mail actions only where a target exists, optional header and
 * body text from intent extras, and a favourite dealer section filled in the background. onCreate
 * binds views, decides visibility from extras, resources and device features, then starts the
 * loader. The loader's result in onLoadFinished shows or hides the dealer section through a shared
 * view holder.
 */
package de.daldazo.servicenative.contact;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.dealersearch.DealerSearchViewHolder;
import de.daldazo.servicenative.dealersearch.ShownId;
import de.daldazo.servicenative.model.Dealer;
import de.daldazo.servicenative.model.loader.FavoriteDealerLoader;
import de.daldazo.servicenative.utils.HotlineHelper;
import de.daldazo.servicenative.widget.HotlineDialogFragment;

public class ContactActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Dealer> {

    /**
     * Intent extra keys: PHONE, MAIL, HEADER and TEXT carry strings, and HIDE_IMAGE carries a
     * boolean.
     */
    public static final String PHONE = "phone";
    public static final String MAIL = "mail";
    public static final String HEADER = "header";
    public static final String TEXT = "text";
    public static final String HIDE_IMAGE = "hide_image";
    @Bind(R.id.call)
    View mSectionCall;
    @Bind(R.id.mail)
    View mMail;
    @Bind(R.id.favorite_section)
    View mSectionFavorite;

    @Bind(R.id.header)
    TextView mHeader;
    @Bind(R.id.text)
    TextView mText;
    @Bind(R.id.image)
    ImageView mImage;

    DealerSearchViewHolder mDealerSearchViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        setTitle(R.string.dashboard_icon_title_contact);
        ButterKnife.bind(this);

        // The favourite section starts hidden until the loader delivers a dealer.
        mSectionFavorite.setVisibility(View.GONE);
        String phone = HotlineHelper.getServiceNumber(this);
        // Call is shown only when the device has telephony and either the hotline number or the
        // PHONE extra is non-empty. A device without telephony hides it even when a number exists.
        mSectionCall.setVisibility(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && (!TextUtils.isEmpty(phone) || !TextUtils.isEmpty(getIntent().getStringExtra(PHONE))) ? View.VISIBLE : View.GONE);
        // Mail is shown when either the resource address or the MAIL extra is non-empty.
        mMail.setVisibility((!TextUtils.isEmpty(getString(R.string.service_email_target)) || !TextUtils.isEmpty(getIntent().getStringExtra(MAIL))) ? View.VISIBLE : View.GONE);

        // This needs mSectionFavorite bound, so it must come after ButterKnife.bind.
        mDealerSearchViewHolder = new DealerSearchViewHolder(mSectionFavorite, this);
        if(!TextUtils.isEmpty(getIntent().getStringExtra(TEXT))){
            // Extras are parsed as HTML; without them the layout's text stays.
            mText.setText(Html.fromHtml(getIntent().getStringExtra(TEXT)));
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra(HEADER))){
            mHeader.setText(Html.fromHtml(getIntent().getStringExtra(HEADER)));
        }
        // HIDE_IMAGE defaults to true, so the image is hidden and the text turned black unless a
        // caller passes false. INVISIBLE keeps the image's space in the layout.
        if(getIntent().getBooleanExtra(HIDE_IMAGE, true)){
            mImage.setVisibility(View.INVISIBLE);
            mText.setTextColor(Color.BLACK);
            mHeader.setTextColor(Color.BLACK);
        }

        // Loader id 0 with no arguments; its result arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @OnClick(R.id.call)
    @SuppressWarnings("unused")
    void onCallClick() {
        Bundle args = new Bundle();
        // Only the PHONE extra is passed, under the key "phone", and it may be null.
        args.putString("phone", getIntent().getStringExtra(PHONE));

        DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate(this, HotlineDialogFragment.class.getName(), args);
        dialogFragment.show(getFragmentManager(), "HotlineDialogFragment");

    }

    @OnClick(R.id.mail)
    @SuppressWarnings("unused")
    void onMailClick() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        // A non-empty MAIL extra wins over the resource address.
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{TextUtils.isEmpty(getIntent().getStringExtra(MAIL)) ? getString(R.string.service_email_target) : getIntent().getStringExtra(MAIL)});
        // The intent is started only if some app handles mailto; otherwise the tap does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @OnClick(R.id.dealersearch)
    @SuppressWarnings("unused")
    void onDealerSearchClick() {
        startActivity(new Intent(this, DealerSearchActivity.class));
    }

    /**
     * The id and args are ignored, since this is the only loader started here.
     */
    @Override
    public Loader<Dealer> onCreateLoader(int id, Bundle args) {
        return new FavoriteDealerLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Dealer> loader, Dealer data) {

        // No favourite dealer hides the section again.
        if (data == null) {
            mSectionFavorite.setVisibility(View.GONE);
            return;
        }

        mSectionFavorite.setVisibility(View.VISIBLE);
        // Binds the dealer into the holder, marked with a ShownId built from its id.
        mDealerSearchViewHolder.onBindView(data, null, new ShownId(data.id), null);
    }

    /**
     * Nothing is cleared, so the section keeps the last dealer bound.
     */
    @Override
    public void onLoaderReset(Loader<Dealer> loader) {

    }
}
