/*
 * Replaces its text with a gray horizontal bar. getSize claims the largest possible width and sets
 * the line's metrics to lineHeight plus offset, and draw paints a bar lineHeight tall, centered
 * between the line's top and bottom.
 */
package nu.bi.coreapp.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public final class RuleSpan
  extends ReplacementSpan
{
  private int lineHeight;
  private int offset;
  private Paint paint = new Paint();
  
  public RuleSpan(int lineHeight, int offset)
  {
    this.paint.setColor(Color.GRAY);
    this.lineHeight = lineHeight;
    this.offset = offset;
  }
  
  @Override
  public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint textPaint)
  {
    // Example: top 0, bottom 20 and lineHeight 4 give a bar from 8 to 12; an odd lineHeight loses
    // one pixel to integer division.
    int middle = (top + bottom) / 2;
    int halfHeight = this.lineHeight / 2;
    // the rule extends to the right edge of whatever is drawn
    canvas.drawRect(x, middle - halfHeight, Integer.MAX_VALUE, middle + halfHeight, this.paint);
  }
  
  @Override
  public final int getSize(Paint textPaint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetrics)
  {
    if (fontMetrics != null)
    {
      fontMetrics.ascent = (-this.lineHeight - this.offset);
      fontMetrics.descent = 0;
      fontMetrics.top = fontMetrics.ascent;
      fontMetrics.bottom = 0;
    }
    return Integer.MAX_VALUE;
  }
}
