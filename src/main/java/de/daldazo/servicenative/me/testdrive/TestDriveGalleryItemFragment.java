/*
 * Shows one car model in a test drive gallery. The model name and market code arrive as fragment
 * arguments. The name is matched against a resource table to find the model's images and texts.
 * The book button opens the personal data form with both values. onCreate must read the arguments
 * before onViewCreated uses mModel, and the views are usable only after ButterKnife.bind there.
 */
package de.daldazo.servicenative.me.testdrive;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.R;

import java.util.Locale;

public class TestDriveGalleryItemFragment extends Fragment {
    /**
     * Argument keys that whoever creates this fragment must put into its arguments Bundle;
     * onCreate reads both, so getArguments must not be null.
     */
    public static final String ARGUMENT_MODEL = "de.daldazo.servicenative.testdrive.me.MODEL";

    public static final String ARGUMENT_MARKET_CODE = "de.daldazo.servicenative.testdrive.me.MARKET_CODE";

    @Bind(R.id.main_image)
    ImageView mMainImage;

    @Bind(R.id.sup_image_left)
    ImageView mSupImageLeft;

    @Bind(R.id.sup_image_right)
    ImageView mSupImageRight;

    @Bind(R.id.text1)
    TextView mEngineSpecs;

    @Bind(R.id.engine_specifications)
    TextView mEngineSpecsHeader;

    @Bind(R.id.text2)
    TextView mHighlightFeatures;

    @Bind(R.id.hightLight_features)
    TextView mHighlightFeaturesHeader;

    @Bind(R.id.book_button)
    TextView mBookButton;

    private String mModel;
    private String mMarketCode;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mModel = getArguments().getString(ARGUMENT_MODEL);
        mMarketCode = getArguments().getString(ARGUMENT_MARKET_CODE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_drive_gallery_item, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // The format string receives the model name, so the button label names the car.
        final String bookButtonText = getString(R.string.testdrive_middleeast_model_button_testdrive_s, mModel);
        mBookButton.setText(bookButtonText);

        final int resid = getModelResources(mModel);
        // A model missing from the table, or an entry without a resource, gives -1 and leaves the
        // layout's default images and texts in place.
        if (resid > -1) {
            initModel(resid);
        }
    }

    @OnClick({R.id.sup_image_left, R.id.sup_image_right})
    public void onSecondaryImageClick(final View view) {
        // Swaps drawables between the main image and the tapped thumbnail, so a second tap swaps
        // them back. With main A and left B, a tap on the left gives main B and left A.
        final ImageView supImage = (ImageView) view;
        final Drawable mainDrawable = mMainImage.getDrawable();
        final Drawable supDrawable = supImage.getDrawable();
        mMainImage.setImageDrawable(supDrawable);
        supImage.setImageDrawable(mainDrawable);
    }

    @OnClick(R.id.book_button)
    public void onBookClick() {
        bookTestDrive(mModel, mMarketCode);
    }

    protected void bookTestDrive(final String model, final String marketCode) {
        final Intent intent = new Intent(getActivity(), TestDrivePersonalDataActivity.class);
        // These extra keys are the ones TestDrivePersonalDataActivity reads back with
        // getStringExtra.
        intent.putExtra("marketCode", marketCode);
        intent.putExtra("model", model);
        getActivity().startActivity(intent);
    }

    private int getModelResources(final String model) {
        int resourceId = -1;

        final Resources res = getResources();

        final String[] carnames = res.getStringArray(R.array.cars_names);
        final TypedArray carresources = res.obtainTypedArray(R.array.cars_res);

        // cars_names and cars_res are parallel arrays matched by index, compared
        // case-insensitively under Locale.US, and the loop stops at the shorter one. For example,
        // model "abc" matching name "ABC" at index 2 returns the resource at index 2 of cars_res.
        for (int i = 0; (i < carnames.length) && (i < carresources.length()); i++) {
            if (model.toUpperCase(Locale.US).equals(carnames[i].toUpperCase(Locale.US))) {
                resourceId = carresources.getResourceId(i, -1);
                break;
            }
        }
        carresources.recycle();

        return resourceId;
    }

    private void initModel(final int carResource) {
        final Resources res = getResources();

        final TypedArray modelresources = res.obtainTypedArray(carResource);

        // Each model entry is itself an array. Index 0 holds the id of its text array and index 1
        // the id of its image array, whose indexes 0, 1 and 2 are the main, left and right images.
        final int textArrayId = modelresources.getResourceId(0, -1);
        final int imageArrayId = modelresources.getResourceId(1, -1);

        final TypedArray carImages = res.obtainTypedArray(imageArrayId);

        final int mainImageRes = carImages.getResourceId(0, -1);
        final int supImageLeftRes = carImages.getResourceId(1, -1);
        final int supImageRightRes = carImages.getResourceId(2, -1);

        // Each image is set only when present, so a shorter image array keeps the layout's images
        // for the missing slots.
        if (mainImageRes > -1) {
            mMainImage.setImageResource(mainImageRes);
        }
        if (supImageLeftRes > -1) {
            mSupImageLeft.setImageResource(supImageLeftRes);
        }
        if (supImageRightRes > -1) {
            mSupImageRight.setImageResource(supImageRightRes);
        }

        final String[] carText = res.getStringArray(textArrayId);

        // Text index 0 fills the engine specifications and index 1 the highlight features.
        mEngineSpecs.setText(carText[0]);
        mHighlightFeatures.setText(carText[1]);

        modelresources.recycle();
        carImages.recycle();
    }
}
