package app.image.picker;

/**
 * Tells that the user left the system picker without an image. The callers ask handleResult only
 * about picks that came back with RESULT_OK, so the picker itself never sends one.
 */
public class ImagePickerCancel {
}
