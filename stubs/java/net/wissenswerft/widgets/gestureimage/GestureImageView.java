/*
 * Replacement for the maker's widget library net.wissenswerft.widgets (not served by any
 * registry), written from the app's callers: the kiosk page slider only makes it, sizes it and
 * gives it a bitmap, so it is a plain ImageView (which fits the page into its bounds).
 */
package net.wissenswerft.widgets.gestureimage;

import android.content.Context;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }
}
