/*
 * Gathers shared static values for the editor: folder paths under the public Pictures directory,
 * two flags, and tables of drawable resource ids for each overlay category, alongside image
 * helpers. loadScaledBitmap decodes a content Uri twice, first for bounds only and then with a
 * sample size, and then scales and rotates the result through one Matrix. scaleBitmapToFit resizes
 * an existing bitmap into a box, and dpToPx converts using the system display density. Every
 * member is static, so the paths, flags and arrays are shared by all callers for the life of the
 * process.
 */
package app.makeup.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import app.photo.bitmap.util.BitmapUtils;
import app.photo.bitmap.util.RotationUtils;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.FileDescriptor;
import java.io.IOException;

public class MakeupAssets {

    public static String fontPath = "fonts/app_font.ttf";
    public static String appFolderName = "Face Beauty Makeup";
    /**
     * This is built once when the class loads, from the storage directory reported at that moment.
     * The trailing slash lets file names be appended directly.
     */
    public static String appFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + appFolderName + "/";
    /**
     * This sits inside appFolderPath and also ends with a slash.
     */
    public static String tempFolderPath = appFolderPath + "tempfiles/";
    /**
     * Boxed Booleans start as null, not false, so unboxing either flag before it is assigned
     * throws NullPointerException.
     */
    public static Boolean sharedFlagOne;
    public static Boolean sharedFlagTwo;

    /**
     * Multiplies by the system-wide display density and truncates toward zero; for example,
     * density 2.625 and 10 dp give 26 px. The context's own resources do not enter the result.
     */
    public static int dpToPx(Context context, int dp) {
        context.getResources();
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp);
    }


    /**
     * Decodes the image at uri, down-sampled and then scaled against a limit equal to the larger
     * of min and max, and applies any rotation found for its file path. It returns null on
     * OutOfMemoryError, and I/O failures propagate as IOException. try-with-resources closes the
     * descriptor on every exit.
     */
    @SuppressLint("UseValueOf")
    public static Bitmap loadScaledBitmap(final Context context, final Uri uri, float min, float max) throws IOException {
        try (final ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            // Picks the larger of the two bounds and truncates it; for example, min 800 and max
            // 1200.7 give 1200.
            int sampledSize = (int) ((min <= max ? max : min));
            sampleOptions.inSampleSize = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, sampledSize);
            // This is the second decode of the same descriptor, now with the sample size. The
            // check below handles a result that still exceeds sampledSize on either side.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, sampleOptions);
            Matrix matrix = new Matrix();
            // Scaling is added only when a side still exceeds the limit, so smaller images keep
            // their decoded size. The x and y factors are computed separately from the bounds
            // getScaledBounds returns.
            if (bitmap.getWidth() > sampledSize || bitmap.getHeight() > sampledSize) {
                BitmapFactory.Options scaledOptions = BitmapUtils.getScaledBounds(bitmap.getWidth(), bitmap.getHeight(), sampledSize);
                float width = scaledOptions.outWidth;
                matrix.postScale(width / (float) bitmap.getWidth(), ((float) scaledOptions.outHeight) / ((float) bitmap.getHeight()));
            }
            String path = BitmapUtils.getPath(uri, context);
            // Build.VERSION.SDK is the API level as a string. It is parsed here, and rotation from
            // RotationUtils is applied only above level 4. Because postRotate comes after
            // postScale, the rotation acts on the already scaled image.
            if (new Integer(Build.VERSION.SDK).intValue() > 4) {
                int rotation = RotationUtils.getRotation(path);
                if (rotation != 0) {
                    matrix.postRotate((float) rotation);
                }
            }

            // One createBitmap call applies both the scale and the rotation, with filtering on to
            // smooth the resampling.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return null;
        }
    }


    // Scales the bitmap to fit within the given bounds, keeping its aspect ratio.
    public static Bitmap scaleBitmapToFit(Bitmap bm, int maxWidth, int maxHeight) {
        // Both outputs start at the full bounds, and every branch below overwrites exactly one of
        // them. The other side therefore always equals its bound.
        float width = maxWidth;
        float height = maxHeight;
        float ratioBitmap = (float) bm.getWidth() / (float) bm.getHeight();
        float ratioInverse = (float) bm.getHeight() / (float) bm.getWidth();

        float finalWidth = width;
        float finalHeight = height;
        // A bitmap that is too wide is fitted to the width first; only if that overflows does the
        // code fall back to a height-limited width. Example: 2000x1000 into 1000x1000 gives
        // scaledHeight 500, so 1000x500.
        if (bm.getWidth() > width) {
            float scaledHeight = ratioInverse * width;
            if (scaledHeight > height) {
                finalWidth = height * ratioBitmap;
            } else {
                finalHeight = scaledHeight;
            }
        } else if (bm.getHeight() > height) {
            float scaledWidth = ratioBitmap * height;
            if (scaledWidth > width) {
                finalHeight = width * ratioInverse;
            } else {
                finalWidth = scaledWidth;
            }
        } else {
            // A bitmap already inside the bounds is enlarged. Wider than 3:4 (ratio above 0.75) it
            // takes the full width; with height over width above 1.5 it takes the full height;
            // when the other side would then overflow, or anything between, it fits both.
            if (ratioBitmap > 0.75f && width * ratioInverse <= height) {
                finalHeight = width * ratioInverse;
            } else if (ratioInverse > 1.5f && height * ratioBitmap <= width) {
                finalWidth = height * ratioBitmap;
            } else {
                // Example of the fallback: 300x400 into 600x600 has a ratio of 0.75, not above
                // 0.75, and an inverse of 1.33, not above 1.5. scaledHeight 800 exceeds 600, so
                // the result is 450x600.
                float scaledHeight = ratioInverse * width;
                if (scaledHeight > height) {
                    finalWidth = height * ratioBitmap;
                } else {
                    finalHeight = scaledHeight;
                }
            }
        }

        // filter false uses nearest-neighbour sampling. The int casts drop fractions, so a
        // computed 449.9 becomes 449.
        return Bitmap.createScaledBitmap(bm, (int) finalWidth, (int) finalHeight, false);
    }

    /**
     * Each table below holds drawable resource ids of the kind MakeupStyleAdapter expects for
     * styleIds, where the array length sets the item count. This one has 16 entries, the same
     * count as bindiHandloSmallImages.
     */
    public static int[] bindiHandloImages = new int[]{
            R.drawable.bindichandlo1,
            R.drawable.bindichandlo2,
            R.drawable.bindichandlo3,
            R.drawable.bindichandlo4,
            R.drawable.bindichandlo5,
            R.drawable.bindichandlo6,
            R.drawable.bindichandlo7,
            R.drawable.bindichandlo8,
            R.drawable.bindichandlo9,
            R.drawable.bindichandlo10,
            R.drawable.bindichandlo11,
            R.drawable.bindichandlo12,
            R.drawable.bindichandlo13,
            R.drawable.bindichandlo14,
            R.drawable.bindichandlo15,
            R.drawable.bindichandlo16,
    };
    /**
     * 16 entries, matching bindiHandloImages.
     */
    public static int[] bindiHandloSmallImages = new int[]{
            R.drawable.bindichandlosmall1,
            R.drawable.bindichandlosmall2,
            R.drawable.bindichandlosmall3,
            R.drawable.bindichandlosmall4,
            R.drawable.bindichandlosmall5,
            R.drawable.bindichandlosmall6,
            R.drawable.bindichandlosmall7,
            R.drawable.bindichandlosmall8,
            R.drawable.bindichandlosmall9,
            R.drawable.bindichandlosmall10,
            R.drawable.bindichandlosmall11,
            R.drawable.bindichandlosmall12,
            R.drawable.bindichandlosmall13,
            R.drawable.bindichandlosmall14,
            R.drawable.bindichandlosmall15,
            R.drawable.bindichandlosmall16,
    };
    /**
     * 16 entries; eyebrowSmallImages has the same count.
     */
    public static int[] eyebrowImages = new int[]{
            R.drawable.eyebrow_01,
            R.drawable.eyebrow_02,
            R.drawable.eyebrow_03,
            R.drawable.eyebrow_04,
            R.drawable.eyebrow_05,
            R.drawable.eyebrow_06,
            R.drawable.eyebrow_07,
            R.drawable.eyebrow_08,
            R.drawable.eyebrow_09,
            R.drawable.eyebrow_10,
            R.drawable.eyebrow_11,
            R.drawable.eyebrow_12,
            R.drawable.eyebrow_13,
            R.drawable.eyebrow_14,
            R.drawable.eyebrow_15,
            R.drawable.eyebrow_16,
    };
    /**
     * 16 entries, matching eyebrowImages.
     */
    public static int[] eyebrowSmallImages = new int[]{
            R.drawable.eyebrowsmalll_01,
            R.drawable.eyebrowsmalll_02,
            R.drawable.eyebrowsmalll_03,
            R.drawable.eyebrowsmalll_04,
            R.drawable.eyebrowsmalll_05,
            R.drawable.eyebrowsmalll_06,
            R.drawable.eyebrowsmalll_07,
            R.drawable.eyebrowsmalll_08,
            R.drawable.eyebrowsmalll_09,
            R.drawable.eyebrowsmalll_10,
            R.drawable.eyebrowsmalll_11,
            R.drawable.eyebrowsmalll_12,
            R.drawable.eyebrowsmalll_13,
            R.drawable.eyebrowsmalll_14,
            R.drawable.eyebrowsmalll_15,
            R.drawable.eyebrowsmalll_16,
    };
    /**
     * 10 entries, the shortest tables here; smallCrownImages also has 10.
     */
    public static int[] crownImages = new int[]{
            R.drawable.head_crown_1,
            R.drawable.head_crown_2,
            R.drawable.head_crown_3,
            R.drawable.head_crown_4,
            R.drawable.head_crown_5,
            R.drawable.head_crown_6,
            R.drawable.head_crown_7,
            R.drawable.head_crown_8,
            R.drawable.head_crown_9,
            R.drawable.head_crown_10,

    };
    /**
     * 10 entries, matching crownImages.
     */
    public static int[] smallCrownImages = new int[]{
            R.drawable.small_head_crown_1,
            R.drawable.small_head_crown_2,
            R.drawable.small_head_crown_3,
            R.drawable.small_head_crown_4,
            R.drawable.small_head_crown_5,
            R.drawable.small_head_crown_6,
            R.drawable.small_head_crown_7,
            R.drawable.small_head_crown_8,
            R.drawable.small_head_crown_9,
            R.drawable.small_head_crown_10,

    };
    /**
     * 16 entries, the same count as earringImages at the end of the class.
     */
    public static int[] smallEarringImages = new int[]{
            R.drawable.small_head_earing_1,
            R.drawable.small_head_earing_2,
            R.drawable.small_head_earing_3,
            R.drawable.small_head_earing_4,
            R.drawable.small_head_earing_5,
            R.drawable.small_head_earing_6,
            R.drawable.small_head_earing_7,
            R.drawable.small_head_earing_8,
            R.drawable.small_head_earing_9,
            R.drawable.small_head_earing_10,
            R.drawable.small_head_earing_11,
            R.drawable.small_head_earing_12,
            R.drawable.small_head_earing_13,
            R.drawable.small_head_earing_14,
            R.drawable.small_head_earing_15,
            R.drawable.small_head_earing_16,

    };
    /**
     * 16 entries, the same count as sunglassesImages.
     */
    public static int[] smallSunglassesImages = new int[]{
            R.drawable.small_head_sunglasses_1,
            R.drawable.small_head_sunglasses_2,
            R.drawable.small_head_sunglasses_3,
            R.drawable.small_head_sunglasses_4,
            R.drawable.small_head_sunglasses_5,
            R.drawable.small_head_sunglasses_6,
            R.drawable.small_head_sunglasses_7,
            R.drawable.small_head_sunglasses_8,
            R.drawable.small_head_sunglasses_9,
            R.drawable.small_head_sunglasses_10,
            R.drawable.small_head_sunglasses_11,
            R.drawable.small_head_sunglasses_12,
            R.drawable.small_head_sunglasses_13,
            R.drawable.small_head_sunglasses_14,
            R.drawable.small_head_sunglasses_15,
            R.drawable.small_head_sunglasses_16,
    };
    /**
     * 16 entries.
     */
    public static int[] sunglassesImages = new int[]{
            R.drawable.head_sunglasses_1,
            R.drawable.head_sunglasses_2,
            R.drawable.head_sunglasses_3,
            R.drawable.head_sunglasses_4,
            R.drawable.head_sunglasses_5,
            R.drawable.head_sunglasses_6,
            R.drawable.head_sunglasses_7,
            R.drawable.head_sunglasses_8,
            R.drawable.head_sunglasses_9,
            R.drawable.head_sunglasses_10,
            R.drawable.head_sunglasses_11,
            R.drawable.head_sunglasses_12,
            R.drawable.head_sunglasses_13,
            R.drawable.head_sunglasses_14,
            R.drawable.head_sunglasses_15,
            R.drawable.head_sunglasses_16,
    };
    /**
     * 15 entries; hairImages and smallHairImages also have 15.
     */
    public static int[] smallHeadImages = new int[]{
            R.drawable.small_head_1,
            R.drawable.small_head_2,
            R.drawable.small_head_3,
            R.drawable.small_head_4,
            R.drawable.small_head_5,
            R.drawable.small_head_6,
            R.drawable.small_head_7,
            R.drawable.small_head_8,
            R.drawable.small_head_9,
            R.drawable.small_head_10,
            R.drawable.small_head_11,
            R.drawable.small_head_12,
            R.drawable.small_head_13,
            R.drawable.small_head_14,
            R.drawable.small_head_15,
    };
    /**
     * 15 entries, matching smallHairImages.
     */
    public static int[] hairImages = new int[]{
            R.drawable.head_hair_1,
            R.drawable.head_hair_2,
            R.drawable.head_hair_3,
            R.drawable.head_hair_4,
            R.drawable.head_hair_5,
            R.drawable.head_hair_6,
            R.drawable.head_hair_7,
            R.drawable.head_hair_8,
            R.drawable.head_hair_9,
            R.drawable.head_hair_10,
            R.drawable.head_hair_11,
            R.drawable.head_hair_12,
            R.drawable.head_hair_13,
            R.drawable.head_hair_14,
            R.drawable.head_hair_15,

    };
    /**
     * 15 entries.
     */
    public static int[] smallHairImages = new int[]{
            R.drawable.small_head_hair_1,
            R.drawable.small_head_hair_2,
            R.drawable.small_head_hair_3,
            R.drawable.small_head_hair_4,
            R.drawable.small_head_hair_5,
            R.drawable.small_head_hair_6,
            R.drawable.small_head_hair_7,
            R.drawable.small_head_hair_8,
            R.drawable.small_head_hair_9,
            R.drawable.small_head_hair_10,
            R.drawable.small_head_hair_11,
            R.drawable.small_head_hair_12,
            R.drawable.small_head_hair_13,
            R.drawable.small_head_hair_14,
            R.drawable.small_head_hair_15,

    };
    /**
     * 15 entries.
     */
    public static int[] ringImages = new int[]{
            R.drawable.head_ring_1,
            R.drawable.head_ring_2,
            R.drawable.head_ring_3,
            R.drawable.head_ring_4,
            R.drawable.head_ring_5,
            R.drawable.head_ring_6,
            R.drawable.head_ring_7,
            R.drawable.head_ring_8,
            R.drawable.head_ring_9,
            R.drawable.head_ring_10,
            R.drawable.head_ring_11,
            R.drawable.head_ring_12,
            R.drawable.head_ring_13,
            R.drawable.head_ring_14,
            R.drawable.head_ring_15,
    };
    /**
     * 14 entries, the same count as neckImages.
     */
    public static int[] smallNecklaceImages = new int[]{
            R.drawable.small_head_necklace_1,
            R.drawable.small_head_necklace_2,
            R.drawable.small_head_necklace_3,
            R.drawable.small_head_necklace_4,
            R.drawable.small_head_necklace_5,
            R.drawable.small_head_necklace_6,
            R.drawable.small_head_necklace_7,
            R.drawable.small_head_necklace_8,
            R.drawable.small_head_necklace_9,
            R.drawable.small_head_necklace_10,
            R.drawable.small_head_necklace_11,
            R.drawable.small_head_necklace_12,
            R.drawable.small_head_necklace_13,
            R.drawable.small_head_necklace_14,

    };
    /**
     * 14 entries.
     */
    public static int[] neckImages = new int[]{
            R.drawable.head_neck_1,
            R.drawable.head_neck_2,
            R.drawable.head_neck_3,
            R.drawable.head_neck_4,
            R.drawable.head_neck_5,
            R.drawable.head_neck_6,
            R.drawable.head_neck_7,
            R.drawable.head_neck_8,
            R.drawable.head_neck_9,
            R.drawable.head_neck_10,
            R.drawable.head_neck_11,
            R.drawable.head_neck_12,
            R.drawable.head_neck_13,
            R.drawable.head_neck_14,

    };
    /**
     * 16 entries.
     */
    public static int[] earringImages = new int[]{
            R.drawable.head_earing_1,
            R.drawable.head_earing_2,
            R.drawable.head_earing_3,
            R.drawable.head_earing_4,
            R.drawable.head_earing_5,
            R.drawable.head_earing_6,
            R.drawable.head_earing_7,
            R.drawable.head_earing_8,
            R.drawable.head_earing_9,
            R.drawable.head_earing_10,
            R.drawable.head_earing_11,
            R.drawable.head_earing_12,
            R.drawable.head_earing_13,
            R.drawable.head_earing_14,
            R.drawable.head_earing_15,
            R.drawable.head_earing_16,

    };
}
