package app.image.picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.photo.bitmap.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks the system for an image and turns what comes back into a readable file path.
 *
 * startPicking chooses the file that picked content is copied into (getFilePath; an activity
 * recreated while picking hands it back through restoreFilePath). handleResult gives a file Uri's
 * own path, or copies a content Uri into that file, extended by the content's type (".jpg" when
 * the type is unknown), and calls onImagePicked with it, or onError when nothing can be read.
 */
public class ImagePicker {

    private final Activity activity;
    private final int requestCode;
    private final boolean copyContent;
    private ImagePickerCallback callback;
    private String filePath;

    /**
     * copyContent true copies content Uris into a file; false gives the path the media store
     * holds for them.
     */
    public ImagePicker(Activity activity, int requestCode, boolean copyContent) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.copyContent = copyContent;
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void startPicking() {
        File folder = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        filePath = new File(folder, "picked_" + System.currentTimeMillis()).getAbsolutePath();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    public String getFilePath() {
        return filePath;
    }

    public void restoreFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void handleResult(int requestCode, Intent data) {
        if (requestCode != this.requestCode) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            callback.onError("No image was picked");
            return;
        }
        if (!copyContent || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = BitmapUtils.getPath(uri, activity);
            if (path != null) {
                callback.onImagePicked(new ImagePickerResult(path));
            } else {
                callback.onError("Image not found");
            }
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        File file = new File(filePath);
        try {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            file = new File(filePath + "." + (extension == null ? "jpg" : extension));
            file.getParentFile().mkdirs();
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            callback.onError(String.valueOf(e.getMessage()));
            return;
        }
        callback.onImagePicked(new ImagePickerResult(file.getAbsolutePath()));
    }
}
