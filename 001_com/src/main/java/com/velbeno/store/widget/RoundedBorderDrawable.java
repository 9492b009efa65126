/*
 * Paints a translucent white rounded-rectangle outline over the image drawn by
 * DefaultImageDrawable. The border width and corner radius come from dimension resources.
 * setBounds derives the four corner arc boxes from the inherited boundsWidth and boundsHeight.
 * draw then joins the arcs with straight edges into one stroked path, so the arcs must have been
 * built by a setBounds with positive size before draw runs.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.velbeno.store.AppResourceIds;

public class RoundedBorderDrawable extends DefaultImageDrawable {

    /** how wide is the border **/
    private float borderWidth;

    /** how tight are the corners **/
    private float cornerRadius;

    private Path path;

    private Paint paint;

    private RectF topRightArc;
    private RectF topLeftArc;
    private RectF bottomRightArc;
    private RectF bottomLeftArc;
    
    public RoundedBorderDrawable(Context context) {
        super(context);
        borderWidth = context.getResources().getDimension(AppResourceIds.DimenRes.default_img_bound_width);
        cornerRadius = context.getResources().getDimension(AppResourceIds.DimenRes.radius);
        path = new Path();
        paint = new Paint();
        // Alpha 77 of 255 makes the border about 30 percent opaque white.
        paint.setARGB(77, 255, 255, 255);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // boundsWidth and boundsHeight are read after super.setBounds. Arc boxes are built only
        // when both are positive; otherwise the previous boxes are kept.
        if (boundsWidth > 0 && boundsHeight > 0) {
            // Each arc box is a 2r square inset by borderWidth into its corner. Example: width
            // 200, r 10 and border 2 give a bottom-right box spanning x 178 to 198.
            bottomRightArc = new RectF(boundsWidth - cornerRadius * 2 - borderWidth,
                    boundsHeight - cornerRadius * 2 - borderWidth, boundsWidth - borderWidth, boundsHeight
                            - borderWidth);
            bottomLeftArc = new RectF(borderWidth, boundsHeight - cornerRadius * 2 - borderWidth, cornerRadius * 2
                    + borderWidth, boundsHeight - borderWidth);
            topLeftArc = new RectF(borderWidth, borderWidth, cornerRadius * 2 + borderWidth, cornerRadius * 2
                    + borderWidth);
            topRightArc = new RectF(boundsWidth - cornerRadius * 2 - borderWidth, borderWidth, boundsWidth
                    - borderWidth, cornerRadius * 2 + borderWidth);
        }
    }

    @Override
    public void draw(Canvas canvas) {
       // The superclass image is drawn first, so the border lies on top of it.
       super.draw(canvas);
        /* bottom right corner */
        path.reset();
        // Starts at the right-middle point of the bottom-right arc and sweeps clockwise through
        // the bottom edge. The line then runs left to where the bottom-left arc begins, at x = r +
        // border.
        path.arcTo(bottomRightArc, 0, 90);
        path.lineTo(cornerRadius + borderWidth, bottomLeftArc.bottom);

        /* bottom left corner */
        path.arcTo(bottomLeftArc, 90, 90);
        // Each line ends at the start of the next arc, so arcTo continues the outline without a
        // visible jump.
        path.lineTo(borderWidth, cornerRadius + borderWidth);

        /* top left corner */
        path.arcTo(topLeftArc, 180, 90);
        path.lineTo(topRightArc.right - cornerRadius, borderWidth);

        /* top right corner */
        path.arcTo(topRightArc, 270, 90);
        // Closes the outline down the right edge toward the start of the bottom-right arc.
        path.lineTo(bottomRightArc.right, bottomRightArc.bottom - cornerRadius);
        canvas.drawPath(path, paint);
    }

}
