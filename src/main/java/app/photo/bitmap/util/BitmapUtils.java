package app.photo.bitmap.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Sizes for decoding photos, and the file behind a photo's Uri.
 */
public class BitmapUtils {

    /**
     * The largest power of two that divides the image while its longer side stays at least
     * maxSize, so the decode is never smaller than asked for.
     */
    public static int calculateInSampleSize(int width, int height, int maxSize) {
        int longer = Math.max(width, height);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The size that fits width x height within maxSize x maxSize, keeping the aspect ratio, in
     * outWidth and outHeight.
     */
    public static BitmapFactory.Options getScaledBounds(int width, int height, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width >= height) {
            options.outWidth = maxSize;
            options.outHeight = Math.max(1, Math.round(height * (float) maxSize / width));
        } else {
            options.outHeight = maxSize;
            options.outWidth = Math.max(1, Math.round(width * (float) maxSize / height));
        }
        return options;
    }

    /**
     * The file path of a file Uri, or the path the media store holds for a content Uri; null when
     * there is none.
     */
    public static String getPath(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
