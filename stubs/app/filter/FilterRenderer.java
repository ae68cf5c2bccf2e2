package app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.gpu.ImageFilter;

/**
 * Stand-in for the OpenGL filter renderer, which this host cannot run. It applies no shader: the
 * filtered bitmap is a copy of the image it was given, and the camera preview runs without drawing
 * into the surface, whose renderer draws nothing.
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
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            public void onDrawFrame(GL10 gl) {
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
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

    /** The image with the filter applied: with no shader, a copy of the image. */
    public Bitmap getFilteredBitmap() {
        return image.copy(image.getConfig(), true);
    }
}
