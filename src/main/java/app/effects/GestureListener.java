/*
 * Callbacks for a two-finger gesture; begin and update return whether to continue.
 */
package app.effects;

public interface GestureListener {
	public boolean onGestureBegin(TouchInfo info);
	public boolean onGestureUpdate(TouchInfo info);
	public void onGestureEnd(TouchInfo info);
}
