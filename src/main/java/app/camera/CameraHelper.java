package app.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Opens the device cameras and answers what the camera screen asks about them: how many there
 * are, which facings exist, a camera's facing and mounting angle, and the angle its preview must
 * turn by to stand upright on the activity's display.
 */
public class CameraHelper {

    public Context context;

    public CameraHelper(Context context) {
        this.context = context;
    }

    /**
     * Facing and mounting angle of one camera, copied from the system's camera info.
     */
    public static class CameraInfo {
        public int facing;
        public int orientation;
    }

    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean hasCamera(int facing) {
        CameraInfo info = new CameraInfo();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing)
                return true;
        }
        return false;
    }

    public void getCameraInfo(int cameraId, CameraInfo info) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        info.facing = cameraInfo.facing;
        info.orientation = cameraInfo.orientation;
    }

    /**
     * The clockwise angle the preview of cameraId turns by to show upright on the activity's
     * display. A front camera is mirrored, so its mounting angle is counted the other way.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        CameraInfo info = new CameraInfo();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (info.orientation + degrees) % 360) % 360;
        return (info.orientation - degrees + 360) % 360;
    }
}
