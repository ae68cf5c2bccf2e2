package app.gpu;

/**
 * Stand-in for the GPU image filter (an OpenGL shader program), which this host cannot run. A
 * filter here carries no shader: the renderers hand the image through unchanged. Each kind of
 * filter is its own subclass (see Filters), since the screens tell filters apart by class.
 */
public class ImageFilter {
}
