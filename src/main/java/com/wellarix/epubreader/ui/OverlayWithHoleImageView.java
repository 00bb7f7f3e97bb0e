package com.wellarix.epubreader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Dims the whole view except a hole around the highlighted button. The hole is rect with corner
 * radius radius, so a square rect with half its side as radius is a circle and radius 0 a
 * rectangle.
 */
public class OverlayWithHoleImageView extends ImageView {
    private RectF rect;
    private int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public OverlayWithHoleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xB3000000);
    }

    public void setCircle(RectF rect, int radius) {
        this.rect = rect;
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (rect != null) {
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
