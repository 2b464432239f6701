/*
 * Draws an optional rule-of-thirds grid of white 2-pixel lines across its own bounds, and can size
 * itself to a fixed aspect ratio inside the space offered. showGrid only sets a flag that onDraw
 * reads, while setAspectRatio stores the ratio and requests a new layout.
 */
package us.feras.motion.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class GridOverlay extends View {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    Paint paint = new Paint();
    boolean showGrid;

    public GridOverlay(Context context, ViewGroup.LayoutParams params) {
        super(context);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        showGrid = false;

        // Copies the width and height from the given params instead of keeping the caller's
        // object.
        setLayoutParams(new ViewGroup.LayoutParams(params));
    }

    public void showGrid(boolean show) {
        // No invalidate here, so the change appears only on the next draw.
        showGrid = show;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (showGrid) {
            drawGrid(canvas);
        }
    }

    private void drawGrid(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Integer division floors each third: a 1080-wide view gets lines at x=360 and 720, and a
        // 1000-wide view gets them at 333 and 666.
        int ySection = height / 3;
        int xSection = width / 3;

        for (int i = 1; i < 3; i++) {
            canvas.drawLine(0, i*ySection, width, i*ySection, paint);
        }

        for (int i = 1; i < 3; i++) {
            canvas.drawLine(i*xSection, 0, i*xSection, height, paint);
        }
    }

    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // A zero in either part means no ratio, so the view takes the full offered size. Otherwise
        // the ratio is fitted inside it: with 1080x1920 offered and a 3:4 ratio, 1080 < 1920*3/4 =
        // 1440, so the view measures 1080x1440.
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }
}
