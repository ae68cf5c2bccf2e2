/*
 * Covers the creations flow: a grid listing the app's picture folder, a photo view that shares or
 * deletes, and a share screen that builds a system chooser. creation writes small 40x40 JPEGs into
 * that folder, and open starts a screen with the file in the imagePath extra. ScannedMediaStore
 * stands in for the media provider so the share screen can look up a content id for the file. next
 * asserts the class of the screen started next and returns its intent for further checks.
 */
package com.RenriVex.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import app.makeup.face.MakeupAssets;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    /** The device's media store once its scanner has indexed the app's pictures: each has id 42. */
    public static class ScannedMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            if (new File(args[0]).exists()) {
                cursor.addRow(new Object[]{42});
            }
            return cursor;
        }

        /**
         * Type, insert, delete and update do nothing and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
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

    private static File creation(String name) throws Exception {
        File folder = new File(MakeupAssets.appFolderPath);
        // The folder is created first because FileOutputStream fails when the parent directory is
        // missing.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream even when compress throws, so the file is
            // complete before a screen reads it.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static <T extends Activity> T open(Class<T> screen, File file) {
        // The path is passed as given here, while FiltersTest passes an absolute path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("imagePath", file.getPath());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void myCreationsListsThePictureFolderAndATapOpensThePhoto() throws Exception {
        File first = creation("1000.jpg");
        creation("2000.jpg");
        BCAE_MyPhotos photos = Robolectric.setupActivity(BCAE_MyPhotos.class);
        GridView grid = (GridView) photos.findViewById(R.id.gridView);
        // The expected count is taken from the folder's own listing rather than fixed at 2, so any
        // other files there count as well.
        assertEquals(new File(MakeupAssets.appFolderPath).listFiles().length, grid.getCount());
        assertTrue(photos.adapter.paths.contains(first.getAbsolutePath()));

        // The first cell's image opens the path at index 0 of the adapter's list, and the grid
        // screen finishes.
        grid.getChildAt(0).findViewById(R.id.img_id).performClick();
        String opened = next(photos, BCAE_ShowCreationViewActivity.class).getStringExtra("imagePath");
        assertEquals(photos.adapter.paths.get(0), opened);
        assertTrue(photos.isFinishing());
    }

    @Test
    public void photoViewSharesAndDeletes() throws Exception {
        File file = creation("3000.jpg");
        BCAE_ShowCreationViewActivity view = open(BCAE_ShowCreationViewActivity.class, file);
        // On this view, share_image_shareall opens the share screen with the same path.
        view.findViewById(R.id.share_image_shareall).performClick();
        assertEquals(file.getPath(), next(view, BCAE_LargeImageActivity.class).getStringExtra("imagePath"));

        // On this view, the control with the share_image_whatsapp id deletes the file, shows a
        // toast and finishes the screen.
        view.findViewById(R.id.share_image_whatsapp).performClick();
        assertFalse(file.exists());
        assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
    }

    @Test
    public void shareScreenStartsAChooserWithThePhotoAndWhatsAppFailureAsksToRetry() throws Exception {
        File file = creation("4000.jpg");
        // The provider is registered under the media authority before the share screen starts, so
        // its lookup reaches ScannedMediaStore.
        Robolectric.setupContentProvider(ScannedMediaStore.class, MediaStore.AUTHORITY);
        BCAE_LargeImageActivity share = open(BCAE_LargeImageActivity.class, file);
        share.findViewById(R.id.share_image_shareall).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the external images content Uri ending in the id 42 the provider
        // returned.
        assertEquals(Uri.parse("content://media/external/images/media/42"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(share.getString(R.string.app_name)));

        // checkActivities(true) makes startActivity throw when no installed activity resolves the
        // intent, so the WhatsApp share fails and the screen shows its retry toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.share_image_whatsapp).performClick();
        assertEquals("Please try again...", ShadowToast.getTextOfLatestToast());
    }
}
