/*
 * Accepts each gesture start and rejects each update, which makes the detector end the gesture.
 */
package app.effects;

public class DefaultGestureListener implements GestureListener {

	@Override
	public boolean onGestureBegin(TouchInfo info) {
		return true;	
	}
	
	@Override
	public boolean onGestureUpdate(TouchInfo info) {	
		return false;
	}

	@Override
	public void onGestureEnd(TouchInfo info) {
	}

}
