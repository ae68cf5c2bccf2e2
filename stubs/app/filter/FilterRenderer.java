package app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import app.gpu.ImageFilter;

/**
 * Stand-in for the OpenGL filter renderer, which this host cannot run. It applies no shader: the
 * filtered bitmap is the image it was given, and the camera preview runs without drawing into
 * the surface.
 */
public class FilterRenderer {

    public final Context context;
    public GLSurfaceView surfaceView;
    public ImageFilter filter;
    public Bitmap image;
    public Camera camera;

    public FilterRenderer(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        surfaceView = view;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void requestRender() {
    }

    /** Starts the camera's preview; rotation and flips would orient the drawn frames. */
    public void setUpCamera(Camera camera, int rotation, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        camera.startPreview();
    }

    /** The image with the filter applied: with no shader, the image itself. */
    public Bitmap getFilteredBitmap() {
        return image;
    }
}
