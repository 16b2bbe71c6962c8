/*
 * An auto-complete text field whose suggestions are the car models from a ModelsLoader, which the
 * hosting Activity's LoaderManager starts when the view is constructed. When loading finishes, the
 * list becomes an ArrayAdapter, and getCarModel matches the typed text against it without regard
 * to case.
 */
package de.daldazo.servicenative;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import de.daldazo.servicenative.font.TypefaceAutoCompleteText;
import de.daldazo.servicenative.model.Model;
import de.daldazo.servicenative.model.loader.ModelsLoader;

import java.util.ArrayList;
import java.util.Locale;

public class CarModelAutoCompleteTextView extends TypefaceAutoCompleteText implements LoaderManager.LoaderCallbacks<ArrayList<Model>> {

    /**
     * Another loader in the same Activity must not use this id, because initLoader with an id that
     * already exists reuses that loader instead of creating a ModelsLoader.
     */
    private static final int LOADER_MODELS_ID = Integer.MAX_VALUE;

    public CarModelAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public CarModelAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarModelAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        // With a context that is not an Activity, no loader starts, so the adapter stays null and
        // getCarModel always returns a new Model built from the typed text.
        if (context instanceof Activity) {
            ((Activity) context).getLoaderManager().initLoader(LOADER_MODELS_ID, null, this);
        }
    }


    @Override
    public Loader<ArrayList<Model>> onCreateLoader(int id, Bundle args) {
        return new ModelsLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Model>> loader, ArrayList<Model> data) {
        updateModelAdapter(data);
    }

    private void updateModelAdapter(ArrayList<Model> models) {
        // An empty list gives an adapter with no suggestions.
        Model[] content = models.toArray(new Model[models.size()]);
        ArrayAdapter<Model> adapter = new ArrayAdapter<Model>(
                getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                content);
        this.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Model>> loader) {

    }

    /**
     * Returns the first adapter item whose title equals the typed text once both are lowercased
     * with the default locale; for example, typing golf matches a model titled Golf. With no match
     * or no adapter, it returns a new Model built from the raw typed text, so the result is never
     * null.
     */
    public Model getCarModel(){
        String typedModel = getText().toString();
        Model model = null;

        ListAdapter adapter = this.getAdapter();

        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {

                model = (Model) adapter.getItem(i);
                String adapterModel = model.title.toLowerCase(Locale.getDefault());

                if(typedModel.toLowerCase(Locale.getDefault()).equals(adapterModel) ){
                    return model;
                }
            }
        }

        return new Model(typedModel);
    }
}
