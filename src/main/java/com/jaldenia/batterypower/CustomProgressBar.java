package com.jaldenia.batterypower;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar that is drawn rotated by 135 degrees around its centre.
 */
public class CustomProgressBar extends ProgressBar {

    /**
     * @param context activity context
     */
    public CustomProgressBar(Context context) {
        super(context);
    }

    /**
     * @param context activity context
     * @param attrs   Custom XML attribute
     */
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context  activity context
     * @param attrs    Custom XML attribute
     * @param defStyle A reference to a style resource that holds attribute values used to style the view
     */
    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Draws the progress bar rotated around the centre of its measured bounds
     *
     * @param canvas CANVAS drawing
     */
    @Override
    public void draw(Canvas canvas) {
        // Initialized the bounded width
        int progressBarWidth = this.getMeasuredWidth();

        // Initialized the bounded height
        int progressBarHeight = this.getMeasuredHeight();

        // Save the canvas state before rotating
        canvas.save();

        // rotate progress bar from desired angle
        canvas.rotate(135, progressBarWidth / 2, progressBarHeight / 2);

        // Draw the progress bar on the rotated canvas
        super.draw(canvas);
        // Pairs with canvas.save() and undoes the 135-degree rotation, so anything drawn after
        // this view is not rotated. The pivot is the integer centre of the measured size, e.g.
        // (50, 30) for a 100x60 bar, or 50 for a width of 101.
        canvas.restore();
    }

}
