package app.makeup.filters.beauty;

import android.content.Context;

import app.gpu.Filters;
import app.gpu.ImageFilter;

/**
 * Makes the skin-smoothing beauty filter that the whitening screen lays under the photo.
 */
public class BeautyFilterFactory {

    public ImageFilter create(Context context) {
        return new Filters.Beauty();
    }
}
