/*
 * Draws its characters on top of a rounded rectangle in backgroundColor and then paints the text
 * in textColor, taking exactly the measured text width.
 */
package app.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan {
    public int backgroundColor;
    public int textColor;

    public RoundedBackgroundSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float textWidth = paint.measureText(text.subSequence(start, end).toString());
        // The rectangle runs the full line height from top to bottom, with a corner radius of 8
        // px.
        RectF rect = new RectF(x, top, x + textWidth, bottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, 8, 8, paint); // Adjust the corner radius as needed
        // The shared paint still holds textColor when draw returns.
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float textWidth = paint.measureText(text.subSequence(start, end).toString());
        // Leaves fm untouched, so the span adds width but never changes the line height.
        return (int) textWidth;
    }
}
