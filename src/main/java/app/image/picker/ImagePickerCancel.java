package app.image.picker;

/**
 * Tells that the pick came back without an image.
 */
public class ImagePickerCancel {
}
