/*
 * Checks the two filter screens, the plain one and the save-and-continue one, against a flat
 * reddish 200x300 JPEG written to the cache directory. Both screens must show 21 tiles that each
 * set a distinct filter, keep the same filter on a second tap, and tie three tile positions to
 * FilterEngine types. Then a save tap is expected to write the result into the app's picture
 * folder. current reads currentFilter from whichever of the two screen classes it is given.
 */
package com.QuaroTec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import app.gpu.ImageFilter;
import app.makeup.face.MakeupAssets;
import app.makeup.filter.FilterEngine;
import app.makeup.filter.FilterEngine.FilterType;

import com.RenriVex.photo.BCAE_MyPhotos;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    private static File photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // A single flat colour means any filter change shows across the whole image and no region
        // is special.
        bitmap.eraseColor(Color.rgb(200, 60, 60));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private static <T extends Activity> T open(Class<T> screen, File file) {
        // The screens take the source through the imagePath extra as an absolute path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("imagePath", file.getAbsolutePath());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // The app's picture folder, MakeupAssets.appFolderPath. That field is fixed when the class
    // loads, while Robolectric gives each test its own external storage, so it is built anew here.
    private static File appFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                MakeupAssets.appFolderName);
    }

    /** Taps every tile, each twice; returns the filter each tile set. */
    private static ImageFilter[] tapAll(Activity screen) {
        ImageFilter[] set = new ImageFilter[21];
        for (int i = 0; i < 21; i++) {
            // Tiles are found by view ids 0 to 20, in panel order.
            screen.findViewById(i).performClick();
            set[i] = current(screen);
            screen.findViewById(i).performClick();
            // assertSame, not a class check: tapping the selected tile again must keep the very
            // same filter object rather than build a new one.
            assertSame("second tap keeps tile " + i, set[i], current(screen));
        }
        return set;
    }

    private static ImageFilter current(Activity screen) {
        return screen instanceof BCAE_Act_Filters ? ((BCAE_Act_Filters) screen).currentFilter
                : ((BCAE_Act_Filters_SavePic) screen).currentFilter;
    }

    private static void assertTiles(Activity screen) {
        assertEquals(21, ((ViewGroup) screen.findViewById(R.id.cameraLinFilter2)).getChildCount());
        ImageFilter[] set = tapAll(screen);
        Set<Class<?>> kinds = new HashSet<>();
        for (ImageFilter filter : set) {
            kinds.add(filter.getClass());
        }
        // 21 distinct classes means no two tiles share a filter type.
        assertEquals(21, kinds.size());
        // Tile 0 is white balance, tile 17 monochrome and tile 20 sepia; they are compared by
        // class because create returns a new instance each time.
        assertEquals(FilterEngine.create(screen, FilterType.WHITE_BALANCE).getClass(), set[0].getClass());
        assertEquals(FilterEngine.create(screen, FilterType.MONOCHROME).getClass(), set[17].getClass());
        assertEquals(FilterEngine.create(screen, FilterType.SEPIA).getClass(), set[20].getClass());
    }

    @Test
    public void filterScreenShowsTilesSwitchesFiltersAndSavesIntoTheAppFolder() throws Exception {
        File source = photo("gallery.jpg");
        BCAE_Act_Filters screen = open(BCAE_Act_Filters.class, source);
        assertTiles(screen);
        // The selected filter is the one applied on the gpuImage view.
        assertSame(screen.currentFilter, screen.gpuImage.filter);

        screen.findViewById(R.id.linfilter).performClick();
        Bitmap saved = BitmapFactory.decodeFile(new File(appFolder(), screen.fileName).getPath());
        // The saved picture takes the view's laid-out width rather than the source file's size.
        assertEquals(screen.gpuImage.getLayoutParams().width, saved.getWidth());
        assertEquals(screen.getString(R.string.filters_photo_saved), ShadowToast.getTextOfLatestToast());
        // The plain screen leaves the gallery source in place.
        assertTrue(source.exists());
    }

    @Test
    public void savePicScreenSavesDeletesSourceAndOpensMyCreations() throws Exception {
        File source = photo("edited.jpg");
        BCAE_Act_Filters_SavePic screen = open(BCAE_Act_Filters_SavePic.class, source);
        assertTiles(screen);

        screen.findViewById(R.id.linfilter).performClick();
        // The save-and-continue screen deletes its source once the filtered copy is written.
        assertFalse(source.exists());
        assertNotNull(BitmapFactory.decodeFile(new File(appFolder(), screen.fileName).getPath()));

        // Three seconds after saving, the screen opens the creations list and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BCAE_MyPhotos.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
