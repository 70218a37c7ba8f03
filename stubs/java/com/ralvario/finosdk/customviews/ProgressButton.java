// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (OtpFragment, through the frag_otp layout).
package com.ralvario.finosdk.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that also shows a progress value: the part progress / max of its width is filled.
 */
public class ProgressButton extends Button {

    private final Paint fillPaint = new Paint();
    private int progress = 0;
    private int max = 100;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0x663F51B5);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, progress);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (max > 0 && progress > 0) {
            float fraction = Math.min(1f, progress / (float) max);
            canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), fillPaint);
        }
        super.onDraw(canvas);
    }
}
