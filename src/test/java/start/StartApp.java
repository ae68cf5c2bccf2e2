package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.MinoMex.BCAE_MoreAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the launcher screen under Robolectric, its host here,
 * and saves a PNG of its window to the path in -Dstart.png (start.png by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BCAE_MoreAppActivity activity = Robolectric.setupActivity(BCAE_MoreAppActivity.class);
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        String path = System.getProperty("start.png", "start.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved to " + path);
    }
}
