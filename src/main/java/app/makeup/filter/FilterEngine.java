package app.makeup.filter;

import android.content.Context;

import app.gpu.Filters;
import app.gpu.ImageFilter;

/**
 * Makes the filters of the filter tiles. Tile 0 is the plain white balance, tiles 1 to 16 the
 * numbered looks, and tiles 17 to 20 the named kinds from MONOCHROME on, in FilterType order.
 */
public class FilterEngine {

    public static final int LOOK_COUNT = 16;

    public enum FilterType {
        WHITE_BALANCE, MONOCHROME, VIGNETTE, GRAYSCALE, SEPIA
    }

    public interface FilterLoadListener {
        void onFilterLoaded(ImageFilter filter);
    }

    public static ImageFilter create(Context context, FilterType type) {
        switch (type) {
            case MONOCHROME: return new Filters.Monochrome();
            case VIGNETTE: return new Filters.Vignette();
            case GRAYSCALE: return new Filters.Grayscale();
            case SEPIA: return new Filters.Sepia();
            default: return new Filters.WhiteBalance();
        }
    }

    /** Makes the filter of tile index (0 to 20) and hands it to the listener. */
    public void load(int index, Context context, FilterLoadListener listener) {
        if (index >= 1 && index <= LOOK_COUNT) {
            listener.onFilterLoaded(Filters.look(index));
        } else {
            listener.onFilterLoaded(create(context, FilterType.values()[index == 0 ? 0 : index - LOOK_COUNT]));
        }
    }
}
