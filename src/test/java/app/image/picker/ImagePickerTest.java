/*
 * Robolectric tests for ImagePicker. The first test checks that startPicking launches a
 * get-content request for images under the picker's request code and already picks a destination
 * path. It then checks that a second picker, given that path through restoreFilePath, copies the
 * picked content into it and reports the result through its callback. The second test checks that
 * a result without data goes to onError. GifProvider serves a temp file as the picked content, and
 * Outcome records what the picker reports.
 */
package app.image.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** Serves the file in {@link #file} as an image/gif. */
    public static class GifProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance from its class, so the test
         * sets the file here before the provider is registered and read.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The picker names its copy after this type: the expected path ends in .gif, although
            // the served temp file ends in .bin.
            return "image/gif";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the static file read-only on every call, so the file must already exist when
            // the picker reads the URI.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Keeps only the last picked path and the last error and ignores cancellations, so a null path
     * after a call means nothing was reported as picked.
     */
    static class Outcome implements ImagePickerCallback {
        String path;
        String error;

        @Override
        public void onImagePicked(ImagePickerResult result) {
            path = result.getFilePath();
        }

        @Override
        public void onPickCancelled(ImagePickerCancel cancel) {
        }

        @Override
        public void onError(String reason) {
            error = reason;
        }
    }

    @Test
    public void asksForAnImageAndCopiesContentUnderItsTypeIntoTheRestoredFile() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImagePicker first = new ImagePicker(activity, 7, true);
        first.startPicking();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The request code given to the constructor must come back on the started request.
        assertEquals(7, asked.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals("image/*", asked.intent.getType());
        // startPicking chooses the destination path before any result arrives; the rebuilt picker
        // below reuses it.
        assertNotNull(first.getFilePath());

        GifProvider.file = File.createTempFile("anim", ".bin");
        // A short known body, so the copy can be compared byte for byte at the end.
        Files.write(GifProvider.file.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 2});
        Robolectric.setupContentProvider(GifProvider.class, "picker.test");
        Intent picked = new Intent().setData(Uri.parse("content://picker.test/images/1"));

        // A picker rebuilt after the activity was recreated copies into the file the first one chose.
        Outcome outcome = new Outcome();
        ImagePicker rebuilt = new ImagePicker(activity, 7, true);
        rebuilt.setCallback(outcome);
        rebuilt.restoreFilePath(first.getFilePath());
        // Request code 8 does not match the 7 this picker was built with, so the result is ignored
        // and the callback records no path.
        rebuilt.handleResult(8, picked);
        assertNull(outcome.path);
        rebuilt.handleResult(7, picked);
        // The copy lands at the restored path plus an extension taken from the served type.
        assertEquals(first.getFilePath() + ".gif", outcome.path);
        assertArrayEquals(Files.readAllBytes(GifProvider.file.toPath()), Files.readAllBytes(new File(outcome.path).toPath()));
    }

    @Test
    public void aResultWithoutAnImageIsAnError() {
        Outcome outcome = new Outcome();
        ImagePicker picker = new ImagePicker(Robolectric.setupActivity(Activity.class), 7, true);
        picker.setCallback(outcome);
        picker.startPicking();
        // An empty Intent carries no data URI, and the picker reports it through onError rather
        // than onImagePicked.
        picker.handleResult(7, new Intent());
        assertNotNull(outcome.error);
        assertNull(outcome.path);
    }
}
