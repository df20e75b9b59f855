/*
 * Provides a TextureView whose measured size keeps a chosen width-to-height ratio. setAspectRatio
 * stores the ratio and requests a new layout, and onMeasure then scales the spec size to match it.
 */
package org.zalrora.app3davatarbody.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet, 0);
    }


    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters.
     */
    public void setAspectRatio(int width, int height) {

        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");

        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A ratio with a zero side means none is set, so the spec size is used as is. Otherwise
        // one side keeps the spec size and the other is scaled with integer division: a 1920x1080
        // spec with ratio 4:3 gives 1080*4/3 = 1440, which is less than 1920, so the result is
        // 1920x1440.
        if(ratioWidth == 0 || ratioHeight == 0)
            setMeasuredDimension(width, height);
        else if (width > height * ratioWidth / ratioHeight)
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        else
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);

    }



}
