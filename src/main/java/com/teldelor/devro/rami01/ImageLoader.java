package com.teldelor.devro.rami01;

import android.content.res.Resources;
import android.widget.ImageView;

/** Puts a drawable resource into an ImageView. */
final class ImageLoader {

    static void setImage(ImageView view, Resources resources, int drawableId) {
        // The id must name a drawable in these resources, or Resources throws NotFoundException.
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
