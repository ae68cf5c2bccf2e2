/*
 * Draws expanding, fading black circles over a host view. addRipple queues a timed Ripple and
 * invalidates the view, and drawRipples draws live ripples, drops dead ones and invalidates again
 * while any remain, so each frame schedules the next until the list empties. All list access is
 * guarded by the list's own lock, and release detaches the view so later addRipple calls do
 * nothing.
 */
package app.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RippleEffectView {
	public View view;
	public List<Ripple>ripples = Collections.synchronizedList(new ArrayList());

	public RippleEffectView(View view) {
		this.view = view;
	}
	
	public void addRipple(float x, float y, long duration, float radiusIn, float radiusOut) {
		if (view != null) {
			Ripple r = new Ripple(x, y, duration, radiusIn, radiusOut);
			synchronized (ripples) {
				ripples.add(r);
			}
			view.invalidate();
		}
	}
	
	public void release() {
		view = null;
		ripples.clear();
	}
	
	public void drawRipples(Canvas canvas) {
		boolean redraw = false;
		synchronized (ripples) {
			if (ripples.size() > 0) {
				redraw = true;
				// Walks backwards so removing index i does not shift ripples still to be visited.
				for (int i = ripples.size() - 1; i >= 0; i--) {
					Ripple r = ripples.get(i);
					// A ripple that expires inside draw stays listed until the next pass removes
					// it.
					if (r.alive) {
						r.draw(canvas);
					}
					else {
						ripples.remove(i);
					}
				}
			}
		}
		if (redraw) {
			view.invalidate();
		}
	}

	public class Ripple {
		public float x, y, startRadius, endRadius;
		public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public long startTime, duration;
		public boolean alive = true;
		
		public Ripple(float x, float y, long duration, float radiusIn, float radiusOut) {
			startTime = System.currentTimeMillis();
			this.x = x;
			this.y = y;
			this.duration = duration;
			startRadius = radiusIn;
			endRadius = radiusOut;
			paint.setColor(0xff000000);
		}
		
		public void draw(Canvas canvas) {
			if (alive) {
				long currentTime = System.currentTimeMillis();
				// Elapsed time is capped at duration. Example: duration 300, radiusIn 0, radiusOut
				// 100, 150 ms elapsed gives eased 0.875, so radius 87.5 and paint alpha
				// 255-223=32.
				float t = Math.min(duration, currentTime - startTime);
				float radius = startRadius + Easing.easeOutCubic(t, 0, endRadius - startRadius, duration);
				float alpha = Easing.easeOutCubic(t, 0, 255, duration);
				// Once elapsed time exceeds duration the ripple dies without drawing that frame.
				if (currentTime - startTime > duration) {
					alive = false;
					return;
				}
				paint.setAlpha(255 - (int)alpha);
				canvas.drawCircle(x, y, radius, paint);
			}
		}
	}
}
