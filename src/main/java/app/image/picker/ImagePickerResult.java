package app.image.picker;

/**
 * A picked image, as a readable file path.
 */
public class ImagePickerResult {

    private final String filePath;

    public ImagePickerResult(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
