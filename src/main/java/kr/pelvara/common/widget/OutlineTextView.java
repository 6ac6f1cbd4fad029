package kr.pelvara.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws a stroked outline of its text, then the normal fill on top. Defaults are
 * white text, a black outline and a 4px stroke.
 */
public class OutlineTextView extends AppCompatTextView {
    private boolean outlineState;
    private int outlineColor;
    private int outlineSize;

    public OutlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initOutlineDefaults();
    }

    private void initOutlineDefaults() {
        setTextColor(Color.WHITE);

        outlineColor = Color.BLACK;
        outlineSize = 4;
        outlineState = true;
    }

    /**
     * Both passes shift right by outlineSize so the stroke's left edge is not cut off. The outline
     * pass adds the compound padding itself, because it draws the Layout directly rather than
     * through super.onDraw. Both run in onDraw, after the background, so a background of the
     * view's own does not cover the outline.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineState) {
            getPaint().setColor(outlineColor);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(outlineSize);

            canvas.save();
            canvas.translate(getCompoundPaddingLeft() + outlineSize, getCompoundPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
        }

        // The shared Paint was switched to STROKE above, so color and style are reset to FILL
        // before the normal pass.
        getPaint().setColor(getCurrentTextColor());
        getPaint().setStyle(Paint.Style.FILL);

        canvas.save();
        canvas.translate(outlineSize, 0);
        super.onDraw(canvas);
        canvas.restore();
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public int getOutlineSize() {
        return outlineSize;
    }

    public boolean getOutlineState() {
        return outlineState;
    }

    public void setOutlineColor(int newColor) {
        outlineColor = newColor;
        invalidate();
    }

    /**
     * The width is in pixels and also sets the horizontal shift. A size of 4 moves the text 4px
     * right.
     */
    public void setOutlineSize(int newSize) {
        outlineSize = newSize;
        invalidate();
    }

    public void setOutlineState(boolean newOutlineState) {
        outlineState = newOutlineState;
        invalidate();
    }
}
