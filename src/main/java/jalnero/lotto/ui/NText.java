/*
 * A styled-text builder where every appended string becomes a number drawn centered inside a
 * circle, which can be filled. NumberSpan sizes each number's box to a square derived from the
 * text height.
 */
package jalnero.lotto.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import app.text.StyledTextBuilder;

public class NText extends StyledTextBuilder
{
    private static class NumberSpan extends ReplacementSpan
    {
        /**
         * These are static, so the size measured on the first getSize call is reused by every
         * span, whatever paint it gets later.
         */
        private static int spanWidth;
        private static int spanTop;
        private static int spanBottom;
        private boolean highlighted;

        private NumberSpan(boolean highlighted)
        {
            this.highlighted = highlighted;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
        {
            NStyle.getInstance().drawCircle(canvas, x, top, spanWidth - 1, highlighted);
            float width = paint.measureText(text, start, end);
            canvas.drawText(text, start, end, x + (spanWidth - width) / 2, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
        {
            // Width is 1.7 times the text height, and pad splits the extra evenly above and below.
            // With ascent -20 and descent 5, the width is 42 and the line runs from -28 to 13,
            // close to square.
            if (spanWidth == 0) {
                float ascent = paint.ascent();
                float descent = paint.descent();
                spanWidth = (int) ((descent - ascent) * 1.7f);
                float pad = (spanWidth + ascent - descent) / 2;
                spanTop = (int) (ascent - pad);
                spanBottom = (int) (descent + pad);
            }
            if (fm != null) {
                fm.top = fm.ascent = spanTop;
                fm.bottom = fm.descent = spanBottom;
            }
            return spanWidth;
        }

    }

    public NText appendText(String text)
    {
        return appendNumber(text, false);
    }

    public NText appendNumber(String text, boolean highlighted)
    {
        int start = length();
        // The cast picks the CharSequence overload instead of this class's String override, which
        // would call back into appendNumber.
        appendText((CharSequence) text);
        setSpan(new NumberSpan(highlighted), start, length(), 0);
        return this;
    }

    public NText appendMarked(String text, int[] list)
    {
        boolean marked = false;
        if (list != null) {
            // Matches by decimal text, so "7" matches 7 but "07" does not. A null list leaves the
            // number unmarked.
            for (int i : list) {
                if (text.equals(String.valueOf(i))) {
                    marked = true;
                    break;
                }
            }
        }
        return appendNumber(text, marked);
    }
}
