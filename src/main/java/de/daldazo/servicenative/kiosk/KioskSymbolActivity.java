/*
 * Shows the details of one symbol from intent extras: a title, a short and a long description, and
 * a thumbnail. The image load waits for the first pre-draw, because the URL carries the icon's
 * measured size. A failed load shows a snackbar whose retry action runs the load again. Two
 * buttons open dealer search, zoomed to the nearest dealer, and the contact screen.
 */
package de.daldazo.servicenative.kiosk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.contact.ContactActivity;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;

public class KioskSymbolActivity extends BaseActivity implements ViewTreeObserver.OnPreDrawListener,
                                                                        com.squareup.picasso.Callback,
                                                                        View.OnClickListener {

	@Bind(R.id.icon)
	ImageView mIcon;
	@Bind(R.id.title)
	TextView mTitle;
	@Bind(R.id.short_description)
	TextView mShortDescription;
	@Bind(R.id.description)
	TextView mDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kiosk_symbol_details);
		ButterKnife.bind(this);

		Intent intent = getIntent();

		// The "TITLE" extra serves as both the window title and the text of the title view.
		setTitle(intent.getStringExtra("TITLE"));

		mTitle.setText(intent.getStringExtra("TITLE"));
		mDescription.setText(intent.getStringExtra("DESCRIPTION"));
		mShortDescription.setText(intent.getStringExtra("KEY_SHORT_DESCRIPTION"));

		// Waiting for pre-draw ensures the icon has been measured before loadImage reads its width
		// and height.
		mIcon.getViewTreeObserver().addOnPreDrawListener(this);
	}

	@OnClick(R.id.nearestDealerButton)
	void onDealerSearchClick() {
		startActivity(new Intent(this, DealerSearchActivity.class)
				.putExtra(DealerSearchActivity.EXTRA_KEY_ZOOM_TO_NEAREST, true));
	}

	@OnClick(R.id.contactButton)
	void onContactClick() {
		startActivity(new Intent(this, ContactActivity.class));
	}

	@Override
	public boolean onPreDraw() {
		loadImage();
		// Removed at once, so the image loads only on the first pre-draw.
		mIcon.getViewTreeObserver().removeOnPreDrawListener(this);
		// Returning false cancels this drawing pass.
		return false;
	}

    private void loadImage() {
        Intent intent = getIntent();
		String path = intent.getStringExtra("THUMBNAIL");
		// With a null or empty "THUMBNAIL" nothing is requested, and the icon stays as the layout
		// set it.
		if (!TextUtils.isEmpty(path)) {
            // Adds the icon's pixel size as query parameters. For example, a 200×150 icon turns
            // ".../img" into ".../img?width=200&height=150".
            Uri uri = Uri.parse(intent.getStringExtra("THUMBNAIL"))
            .buildUpon()
            .appendQueryParameter("width", "" + mIcon.getWidth())
            .appendQueryParameter("height", "" + mIcon.getHeight())
            .build();
			// Shows a progress drawable while loading and a transparent colour on failure, and
			// reports back to onSuccess or onError.
			Pablo.with(this).load(uri)
					.placeholder(R.drawable.progress_medium)
					.error(android.R.color.transparent)
					.into(mIcon, this);
		}
    }

	@Override
	public void onSuccess() {
		// do nothing
	}

	@Override
	public void onError() {
        // The retry action calls onClick, which requests the image again at the icon's current
        // size.
        Snackbar snackbar = Snackbar.make(mIcon, R.string.symbols_dialog_connection_error_message, Snackbar.LENGTH_LONG).setAction(R.string.common_retry, this);
        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextView.setMaxLines(6);
        snackbar.show();
	}

    @Override
    public void onClick(View v) {
        // Reached only from the error snackbar's retry action, since this listener is set on no
        // view.
        loadImage();
    }
}
