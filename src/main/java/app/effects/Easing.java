/*
 * Cubic ease-out from start to start+diff; halfway through duration it gives 87.5% of diff.
 */
package app.effects;

public class Easing {
	public static float easeOutCubic(float time, float start, float diff, float duration) {
		return diff * ((time = time / duration - 1) * time * time + 1) + start;
	}
}
