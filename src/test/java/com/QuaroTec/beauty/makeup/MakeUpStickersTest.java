/*
 * Tests the sticker makeup screen on a one-colour 320x240 photo. The open helper writes the photo,
 * starts the screen and either runs or drops background tasks, so detect=false leaves the screen
 * without a face. Menus are picked and list items tapped with real touches. Stickers are collected
 * as StickerImageView children of canvasLayout, with centres computed from layout margins, padding
 * and bitmap size. The tests check counts, sizes and places relative to the face box, selection,
 * baking into originalBitmap on Done, hair recolouring, and the PNG that the header saves before
 * opening the save screen.
 */
package com.QuaroTec.beauty.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.makeup.face.MakeupAssets;
import app.makeup.face.MakeupRenderer;

import com.QuaroTec.camera.BCAE_Act_Filters_SavePic;
import com.QuaroTec.supportedclass.StickerImageView;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The makeup sticker screen on a 320x240 photo (the screen's width), whose face the detector
 * stand-in finds in the middle: box 80,24 to 240,216.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeUpStickersTest {

    /**
     * The one fill colour lets a check tell untouched photo pixels from sticker pixels.
     */
    private static final int PHOTO = 0xFF336699;

    /** Opens the screen on the photo; detect false drops the detection task so no face is found. */
    private static BCAE_MakeUp_Activity open(boolean detect) throws Exception {
        // The executor override is static, so each open sets it for that test. When it discards
        // tasks, nothing started in the background ever runs.
        ShadowPausedAsyncTask.overrideExecutor(detect ? Runnable::run : task -> { });
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // Every open writes the same cache file, replacing the previous test's photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCAE_MakeUp_Activity.class)
                .putExtra("imagePath", file.getPath());
        BCAE_MakeUp_Activity screen = Robolectric.buildActivity(BCAE_MakeUp_Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static List<StickerImageView> stickers(BCAE_MakeUp_Activity screen) {
        List<StickerImageView> list = new ArrayList<>();
        // Only direct children that are stickers are collected, in child order. The tests index
        // this list in the order the stickers were added.
        for (int i = 0; i < screen.canvasLayout.getChildCount(); i++) {
            if (screen.canvasLayout.getChildAt(i) instanceof StickerImageView) {
                list.add((StickerImageView) screen.canvasLayout.getChildAt(i));
            }
        }
        return list;
    }

    /** Clicks a menu, then taps the list item at position as a finger does. */
    private static void pick(BCAE_MakeUp_Activity screen, int menu, int position) {
        screen.findViewById(menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(screen.itemList, position);
    }

    private static void tap(RecyclerView list, int position) {
        // Idling first lets the list lay out items for the menu just clicked, because
        // findViewByPosition returns null before that.
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Centre of the sticker's bitmap in photo pixels. */
    private static float[] centre(StickerImageView sticker) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sticker.getLayoutParams();
        // The bitmap is drawn inside the padding, offset by the margins. For example, a 144-wide
        // sticker centred at x 160 has margin plus padding 88.
        return new float[]{params.leftMargin + sticker.getPaddingLeft() + sticker.getImageBitmap().getWidth() / 2f,
                params.topMargin + sticker.getPaddingTop() + sticker.getImageBitmap().getHeight() / 2f};
    }

    @Test
    public void singleStickerMenusPlaceOneStickerAndDoneBakesIt() throws Exception {
        BCAE_MakeUp_Activity screen = open(true);
        // The face box spans x 80 to 240, so it is 160 wide with its centre at x 160.
        assertEquals(160, screen.faceBounds.width());
        int[] menus = {R.id.linbindi, R.id.linMakeupNecklace, R.id.linMakeupCrown, R.id.linMakeupHair,
                R.id.linMakeupHair1, R.id.linMakeupSunglasses};
        int[][] items = {MakeupAssets.bindiHandloSmallImages, MakeupAssets.smallNecklaceImages,
                MakeupAssets.smallCrownImages, MakeupAssets.smallHeadImages, MakeupAssets.smallHairImages,
                MakeupAssets.smallSunglassesImages};
        for (int i = 0; i < menus.length; i++) {
            pick(screen, menus[i], 1);
            assertEquals(View.VISIBLE, screen.bottomBar.getVisibility());
            // Each menu lists one item per small image in its asset array.
            assertEquals(items[i].length, screen.itemList.getAdapter().getItemCount());
            // Each of these menus adds exactly one sticker and keeps the earlier ones, so after
            // the i-th menu there are i+1.
            assertEquals(i + 1, stickers(screen).size());
        }
        // the tapped item alone shows the selection mark
        assertEquals(View.VISIBLE, screen.itemList.getLayoutManager().findViewByPosition(1)
                .findViewById(R.id.albumImgSelect1).getVisibility());
        assertEquals(View.GONE, screen.itemList.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.albumImgSelect1).getVisibility());
        // sunglasses: 144 wide (face contour points 1 to 4), centred on the eye line between the eyes
        StickerImageView glasses = stickers(screen).get(5);
        // 144 pixels is the width across face contour points 1 to 4, and the sticker is centred on
        // x 160, the face centre.
        assertEquals(144, glasses.getImageBitmap().getWidth());
        assertEquals(160, centre(glasses)[0], 1);
        assertEquals(105, centre(glasses)[1], 1);
        // The newest sticker is selected, and selecting it clears the previous one.
        assertTrue(glasses.isSelected());
        assertTrue(!stickers(screen).get(4).isSelected());

        // (72,36) in the sticker lands on photo pixel (160,105) once baked, which puts the
        // sticker's top-left near (88,69).
        int sticker = glasses.getImageBitmap().getPixel(72, 36);
        screen.findViewById(R.id.makeupLinDone).performClick();
        assertEquals(View.GONE, screen.bottomBar.getVisibility());
        assertEquals(sticker, screen.originalBitmap.getPixel(160, 105));
        // The bottom-left pixel lies outside every sticker, so baking must leave the photo there.
        assertEquals(PHOTO, screen.originalBitmap.getPixel(5, 235));
        assertTrue(!glasses.isSelected());
    }

    @Test
    public void eyebrowsPlaceTwoStickersOverTheEyes() throws Exception {
        BCAE_MakeUp_Activity screen = open(true);
        pick(screen, R.id.lineyebrow, 0);
        List<StickerImageView> brows = stickers(screen);
        assertEquals(2, brows.size());
        // The two brows sit symmetrically about the face centre, since 129.5+190.5=320, both at
        // height 98.
        assertEquals(129.5f, centre(brows.get(0))[0], 1);
        assertEquals(190.5f, centre(brows.get(1))[0], 1);
        assertEquals(98, centre(brows.get(0))[1], 1);
        assertEquals(98, centre(brows.get(1))[1], 1);

        // a drag selects the left one alone and moves it with the finger
        long now = SystemClock.uptimeMillis();
        StickerImageView left = brows.get(0);
        left.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 160, 145, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 160, 145, 0));
        // The drag moves 10 right and 5 up, so the centre goes from 129.5,98 to 139.5,93.
        assertEquals(139.5f, centre(left)[0], 1);
        assertEquals(93, centre(left)[1], 1);
        assertTrue(left.isSelected());
        assertTrue(!brows.get(1).isSelected());

        // after Close the stickers still draw, so the header saves and opens the next screen
        screen.findViewById(R.id.makeupLinCLose).performClick();
        // After Close the stickers are still on the canvas, and the header still saves and starts
        // the next screen.
        screen.findViewById(R.id.makeupLinHeader).performClick();
        assertNotNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void earringsHangFromBothSidesOfTheJaw() throws Exception {
        BCAE_MakeUp_Activity screen = open(true);
        pick(screen, R.id.linMakeupEaring, 2);
        List<StickerImageView> rings = stickers(screen);
        assertEquals(2, rings.size());
        assertEquals(34, rings.get(0).getImageBitmap().getWidth());
        assertEquals(48, rings.get(0).getImageBitmap().getHeight());
        // The earrings are 34x48 and centred at 88 and 232, symmetric about 160 and 8 pixels
        // outside the face box's edges at 80 and 240.
        assertEquals(88, centre(rings.get(0))[0], 1);
        assertEquals(232, centre(rings.get(1))[0], 1);
    }

    @Test
    public void secondColourRecoloursTheHairSticker() throws Exception {
        BCAE_MakeUp_Activity screen = open(true);
        screen.findViewById(R.id.makeupLinColor2).performClick();
        // The second colour needs a hair sticker first; until then it only shows this message.
        assertEquals("select hair pattern first", ShadowToast.getTextOfLatestToast());

        pick(screen, R.id.linMakeupHair1, 0);
        assertEquals(View.VISIBLE, screen.colorPanel.getVisibility());
        StickerImageView hair = stickers(screen).get(0);
        // This hair sticker is as wide as the 320-pixel photo.
        assertEquals(320, hair.getImageBitmap().getWidth());
        // stickerBitmap keeps the untinted pixel to compare against.
        int before = screen.stickerBitmap.getPixel(160, 160);

        screen.findViewById(R.id.makeupLinColor2).performClick();
        assertEquals(MakeupRenderer.lightColors.length, screen.itemList.getAdapter().getItemCount());
        tap(screen.itemList, 3);
        // Choosing a colour recolours the existing sticker instead of adding a new one.
        assertEquals(1, stickers(screen).size());
        int tint = MakeupRenderer.lightColors[3];
        int after = hair.getImageBitmap().getPixel(160, 160);
        // Green is multiplied by the tint. For example, 200 with a tint of 128 gives about 100.
        // Blue is the product plus about one, within 2 either way.
        assertEquals(Color.green(before) * Color.green(tint) / 255f, Color.green(after), 2);
        assertEquals(Color.blue(before) * Color.blue(tint) / 255f + 1, Color.blue(after), 2);
        assertNotEquals(before, after);
        tap(screen.itemList, 1);
        // Tapping another colour keeps the sticker at 320x320.
        assertEquals(320, hair.getImageBitmap().getWidth());
        assertEquals(320, hair.getImageBitmap().getHeight());
    }

    @Test
    public void headerSavesPngAndOpensFilterSaveScreen() throws Exception {
        BCAE_MakeUp_Activity screen = open(true);
        pick(screen, R.id.linbindi, 0);
        int bindi = stickers(screen).get(0).getImageBitmap().getPixel(72, 36);
        screen.findViewById(R.id.makeupLinDone).performClick();
        screen.findViewById(R.id.makeupLinHeader).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BCAE_Act_Filters_SavePic.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("imagePath"));
        // The canonical paths compare the real folder, whatever relative parts or links the two
        // paths hold.
        assertEquals(new File(MakeupAssets.appFolderPath).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(saved)) {
            in.read(magic);
        }
        // A PNG file begins with byte 0x89 followed by 'P'.
        assertEquals(0x89, magic[0] & 0xFF);
        assertEquals('P', magic[1]);
        Bitmap baked = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(baked);
        // The baked image keeps the photo's 320x240 size.
        assertEquals(320, baked.getWidth());
        assertEquals(240, baked.getHeight());
        // The bindi pixel lands at photo (160,98), and it differs from PHOTO, so the check cannot
        // pass on an untouched photo.
        assertEquals(bindi, baked.getPixel(160, 98));
        assertNotEquals(PHOTO, bindi);
    }

    @Test
    public void smallSquareEnlargesToFitWideBounds() {
        // The scale is min(400/50, 200/50)=4, so 50x50 grows to 200x200. The helper enlarges as
        // well as shrinks.
        Bitmap fit = MakeupAssets.scaleBitmapToFit(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), 400, 200);
        assertEquals(200, fit.getWidth());
        assertEquals(200, fit.getHeight());
    }

    @Test
    public void menuTapWithoutDetectedFaceSaysCouldNotFindFace() throws Exception {
        BCAE_MakeUp_Activity screen = open(false);
        for (int menu : new int[]{R.id.linMakeupSunglasses, R.id.linMakeupCrown, R.id.lineyebrow}) {
            // The last toast is reset before each menu, so every message checked comes from that
            // menu's own click.
            ShadowToast.reset();
            screen.findViewById(menu).performClick();
            assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        }
        // No menu adds a sticker when no face was found.
        assertEquals(0, stickers(screen).size());
    }
}
