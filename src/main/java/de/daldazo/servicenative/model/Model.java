package de.daldazo.servicenative.model;

import android.text.TextUtils;

/**
 * A car model of the content backend's model list.
 */
public class Model {

    public long id;
    public String title;
    /** The brand keys the model is sold under, e.g. ["V"]. */
    public String[] brand;

    public Model(long id, String title, String brandCsv) {
        this.id = id;
        this.title = title;
        this.brand = TextUtils.isEmpty(brandCsv) ? new String[0] : brandCsv.split(",");
    }

    /**
     * A model typed by the user: no id, no brand.
     */
    public Model(String title) {
        this(-1, title, null);
    }

    @Override
    public String toString() {
        return title;
    }
}
