/*
 * Builds spannable text piece by piece. Each append records where the new piece starts in
 * lastStart, and every style method spans from that point to the current end. A style call must
 * therefore come right after its piece, because another appendText moves lastStart, while
 * appendSpace leaves it alone. An icon is a one-space piece that IconSpan replaces at draw time
 * with an IconPath sized to the text.
 */
package app.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;

/**
 * Text builder whose style calls apply to the last appended piece
 */
public class StyledTextBuilder extends SpannableStringBuilder {
    /**
     * Draws an {@link IconPath} in line, as large as the text.
     */
    private static class IconSpan extends ReplacementSpan {
        private final Context context;
        private final int iconId, color;

        private IconSpan(Context context, int iconId, int color) {
            this.context = context;
            this.iconId = iconId;
            this.color = color;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The icon takes a square as wide as the text size, in place of the space's own width.
            // fm is left unchanged, so the line height still follows the text.
            return (int) paint.getTextSize();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            // The paint is shared with the text drawn after the span, so its color is swapped in
            // and restored at the end.
            float size = paint.getTextSize();
            int oldColor = paint.getColor();
            paint.setColor(color);
            // The path is centered on the origin: its center goes to the middle of the text height.
            float centerX = x + size / 2,
                    centerY = y + (paint.ascent() + paint.descent()) / 2;
            // Translating the canvas and undoing it afterwards lets the origin-centered path be
            // drawn as it comes, with no offset applied to the path itself.
            canvas.translate(centerX, centerY);
            canvas.drawPath(IconPath.getIcon(context, iconId, size), paint);
            canvas.translate(-centerX, -centerY);
            paint.setColor(oldColor);
        }
    }

    /**
     * Start of the last appended piece
     */
    private int lastStart;

    /**
     * @param text Text to append, null appends nothing
     */
    public StyledTextBuilder appendText(CharSequence text) {
        // A null piece changes neither the text nor lastStart, so a following style call still
        // restyles the previous piece.
        if(text != null) {
            lastStart = length();
            append(text);
        }
        return this;
    }

    public StyledTextBuilder appendCharSequence(CharSequence text) { return appendText(text); }

    public StyledTextBuilder appendResourceText(Context context, int textId) {
        return appendText(context.getText(textId));
    }

    public StyledTextBuilder appendIcon(Context context, int iconId, int color) {
        appendText(" ");
        // The space gives the span one character to cover. lastStart now points at that space, so
        // a bold or setColor call right after also lands on the icon.
        setSpan(new IconSpan(context, iconId, color), lastStart, length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public StyledTextBuilder appendIconDefault(Context context, int iconId) {
        return appendIcon(context, iconId, Theme.foregroundColor);
    }

    public StyledTextBuilder appendNewline() {
        return appendText("\n");
    }

    public StyledTextBuilder newLine() { return appendNewline(); }

    /**
     * Appends a space but keeps the last piece, so a style call after it still applies to the text
     * before it
     */
    public StyledTextBuilder appendSpace() {
        // Unlike appendText, this does not move lastStart. For example,
        // appendText("ab").appendSpace().bold() bolds from 0 to 3, which is "ab " including the
        // space.
        append(' ');
        return this;
    }

    private StyledTextBuilder styleLastSegment(Object span) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later outside the span, so each style stays
        // on its own piece.
        setSpan(span, lastStart, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public StyledTextBuilder bold() {
        return styleLastSegment(new StyleSpan(Typeface.BOLD));
    }

    public StyledTextBuilder setColor(int color) {
        return styleLastSegment(new ForegroundColorSpan(color));
    }

    public StyledTextBuilder backgroundColor(int color) {
        return styleLastSegment(new BackgroundColorSpan(color));
    }

    public StyledTextBuilder smallerLastSegment() {
        return styleLastSegment(new RelativeSizeSpan(0.8f));
    }

    /**
     * @param start Index from which the text to the end is made smaller
     */
    public StyledTextBuilder smallerFrom(int start) {
        // The caller gives the start, for example a length() taken before several appends. It must
        // lie between 0 and length(), or setSpan throws.
        setSpan(new RelativeSizeSpan(0.8f), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
