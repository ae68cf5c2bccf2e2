/*
 * Read-only two-finger gesture values: focus point, start and current finger spans, and their
 * ratio.
 */
package app.effects;

public interface TouchInfo {
	public float focusX();
	public float focusY();
	public float span();
	public float scaleFactor();
	public float currentSpan();
}
