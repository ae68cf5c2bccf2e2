package app.image.picker;

/**
 * Receives the outcome of an {@link ImagePicker}.
 */
public interface ImagePickerCallback {

    void onImagePicked(ImagePickerResult result);

    void onPickCancelled(ImagePickerCancel cancel);

    void onError(String reason);
}
