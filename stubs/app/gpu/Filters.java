/*
 * Each filter kind is its own empty ImageFilter subclass. look maps tile index 1 to 16 to a new
 * instance of the matching class, and it throws IllegalArgumentException for any other index.
 */
package app.gpu;

/**
 * Stand-in for the filter shaders that FilterEngine and BeautyFilterFactory make: one class per
 * kind, each applying no shader (see ImageFilter).
 */
public final class Filters {

    public static class WhiteBalance extends ImageFilter {}
    public static class Monochrome extends ImageFilter {}
    public static class Vignette extends ImageFilter {}
    public static class Grayscale extends ImageFilter {}
    public static class Sepia extends ImageFilter {}
    public static class Beauty extends ImageFilter {}

    // The numbered looks of the filter tiles, 1 to 16.
    public static class Look1977 extends ImageFilter {}
    public static class Amaro extends ImageFilter {}
    public static class Brannan extends ImageFilter {}
    public static class Earlybird extends ImageFilter {}
    public static class Hefe extends ImageFilter {}
    public static class Hudson extends ImageFilter {}
    public static class Inkwell extends ImageFilter {}
    public static class Lomo extends ImageFilter {}
    public static class LordKelvin extends ImageFilter {}
    public static class Nashville extends ImageFilter {}
    public static class Rise extends ImageFilter {}
    public static class Sierra extends ImageFilter {}
    public static class Sutro extends ImageFilter {}
    public static class Toaster extends ImageFilter {}
    public static class Valencia extends ImageFilter {}
    public static class Xproll extends ImageFilter {}

    /** The look of tile index 1 to 16, a new instance each call. */
    public static ImageFilter look(int index) {
        switch (index) {
            case 1: return new Look1977();
            case 2: return new Amaro();
            case 3: return new Brannan();
            case 4: return new Earlybird();
            case 5: return new Hefe();
            case 6: return new Hudson();
            case 7: return new Inkwell();
            case 8: return new Lomo();
            case 9: return new LordKelvin();
            case 10: return new Nashville();
            case 11: return new Rise();
            case 12: return new Sierra();
            case 13: return new Sutro();
            case 14: return new Toaster();
            case 15: return new Valencia();
            case 16: return new Xproll();
            default: throw new IllegalArgumentException("No look " + index);
        }
    }

    private Filters() {
    }
}
