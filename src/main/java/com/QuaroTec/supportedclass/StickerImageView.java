package com.QuaroTec.supportedclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker on the photo frame. Its bitmap is drawn at x, y of the frame (which is sized in bitmap
 * pixels) with padding on every side as a wider touch area. While selected it draws a border
 * around the bitmap; a touch selects it and deselects the other stickers, and a drag moves it.
 */
@SuppressLint("AppCompatCustomView")
public class StickerImageView extends ImageView {

    public Bitmap imageBitmap;
    public Paint borderPaint;
    public float lastTouchX, lastTouchY;

    public StickerImageView(Context context, int x, int y, Bitmap bitmap, int padding) {
        super(context);
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.FIT_XY);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth() + 2 * padding, bitmap.getHeight() + 2 * padding);
        params.leftMargin = x - padding;
        params.topMargin = y - padding;
        setLayoutParams(params);

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        setImageBitmap(bitmap);
        setSelected(true);
    }

    /**
     * The bitmap object itself is shown, so drawing into it later changes what the sticker shows.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void deselect() {
        setSelected(false);
    }

    /**
     * Hides the border until the sticker is touched again.
     */
    public void hideBorder() {
        setSelected(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), borderPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewGroup parent = (ViewGroup) getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) instanceof StickerImageView) {
                        ((StickerImageView) parent.getChildAt(i)).deselect();
                    }
                }
                setSelected(true);
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - lastTouchX);
                int dy = (int) (event.getRawY() - lastTouchY);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.leftMargin += dx;
                params.topMargin += dy;
                setLayoutParams(params);
                lastTouchX += dx;
                lastTouchY += dy;
                break;
            default:
                break;
        }
        return true;
    }
}
