/*
 * A grid of circular numbered cells, one per label, that the user toggles by touch. selections
 * holds one int per cell. 0 means unselected, and any other value is the mode that set it, drawn
 * in selectedColor for MODE_SELECT and in its complement otherwise. onMeasure sets the column
 * count that onDraw and onTouch use to map between cell index and position. Touch handling is
 * attached only when a listener is given. Taps, clearSelections and setRandoms report through
 * notifyChanged; selectLabels, setModes and setMode do not.
 */
package jalnero.lotto.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import app.text.Theme;

import java.util.Random;

public class NumberTable extends View implements View.OnTouchListener {

    public final static int MODE_SELECT = 1;


    public interface Listener
    {
        void onSelectionChanged(NumberTable widget);
    }

    private int pressedIndex = -1;
    /**
     * The cell side is the smaller of 40dp and a tenth of the screen width less two shadow
     * heights. On a 1080-pixel screen with a shadow height of 8, the tenth is 106, used if 40dp is
     * larger.
     */
    private final int cellSize = Math.min(
            (getResources().getDisplayMetrics().widthPixels - Theme.shadowHeight * 2) / 10,
            Theme.getInstance().dpToPx(40));
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cellRect = new RectF();
    private int maxColumns;
    private int columns;
    private int selectedColor;
    private int complementColor;
    private int currentColor;
    private boolean bold;
    private Listener listener;
    private String[] labels;
    private int[] selections;
    private int mode = MODE_SELECT;

    public NumberTable(Context context, int selectedColor, Listener listener, int labelCount, int maxColumns)
    {
        this(context, selectedColor, listener, labelCount, maxColumns, null);
    }

    @SuppressLint({ "ClickableViewAccessibility", "NewApi" })
    private NumberTable(Context context, int selectedColor, Listener listener, int labelCount, int maxColumns,
            String[] labels)
    {
        super(context);
        textPaint.setColor(Theme.foregroundColor);
        textPaint.setTextSize(Theme.getInstance().scaleFloat(16));
        this.maxColumns = maxColumns;
        this.selectedColor = selectedColor;
        complementColor = NStyle.complementOf(selectedColor);
        this.listener = listener;
        if (listener != null)
            setOnTouchListener(this);
        // Without explicit labels the cells are numbered 1 to labelCount.
        if (labels == null) {
            labels = new String[labelCount];
            for (int i = 0; i < labels.length; ++i)
                labels[i] = String.valueOf(i + 1);
        }
        this.labels = labels;
        selections = new int[labelCount];
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public NumberTable(Context context, int selectedColor, Listener listener, int maxColumns, String... labels)
    {
        this(context, selectedColor, listener, labels.length, maxColumns, labels);
    }

    private void drawCell(Canvas canvas, int color, int x, int y, int dimension)
    {
        cellRect.set(x, y, x + dimension, y + dimension);
        // textPaint also fills the cell, so onDraw sets its color again before drawing the label.
        setColor(color);
        canvas.drawOval(cellRect, textPaint);
    }

    private void notifyChanged()
    {
        if (listener != null)
            listener.onSelectionChanged(this);
    }

    private void setPressedIndex(int index)
    {
        if (pressedIndex != index) {
            pressedIndex = index;
            invalidate();
        }
    }

    private void setColor(int color)
    {
        if (currentColor != color)
            textPaint.setColor(currentColor = color);
    }

    private void setTypeface(boolean bold)
    {
        if (this.bold != bold)
            textPaint.setTypeface((this.bold = bold)? Typeface.DEFAULT_BOLD: Typeface.DEFAULT);
    }

    public void clearSelections()
    {
        // Mode returns to MODE_SELECT even when nothing was selected. The listener and the redraw
        // follow only a real change.
        mode = MODE_SELECT;
        boolean changed = false;
        for (int i = 0; i < selections.length; ++i) {
            if (selections[i] != 0) {
                selections[i] = 0;
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
            invalidate();
        }
    }

    public void selectLabels(String[] items, int mode)
    {
        if (items != null) {
            for (String label: items) {
                for (int i = 0; i < labels.length; ++i) {
                    // Labels not in the table are skipped, and only the first matching cell is
                    // set. Neither a redraw nor the listener is triggered.
                    if (label.equals(labels[i])) {
                        selections[i] = mode;
                        break;
                    }
                }
            }
        }
    }

    public String[] getLabelsByValue(int value)
    {
        int count = 0;
        // Counts first so the result array is exactly sized. Labels come back in table order.
        for (int s : selections) if (s == value) ++count;
        String[] labels = new String[count];
        for (int i = 0, j = 0; i < selections.length; ++i) {
            if (selections[i] == value)
                labels[j++] = this.labels[i];
        }
        return labels;
    }

    public int getMode()
    {
        return mode;
    }

    public String[] getSelecteds()
    {
        int count = 0;
        for (int s: selections) if (s != 0) ++count;
        String[] labels = new String[count];
        for (int i = 0, j = 0; i < selections.length; ++i) {
            if (selections[i] != 0)
                labels[j++] = this.labels[i];
        }
        return labels;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Baseline offset that centers the text vertically in a cell; ascent is negative.
        float y = (cellSize - textPaint.ascent() - textPaint.descent()) / 2;
        for (int i = 0; i < labels.length; ++i) {
            int x = (i % columns) * cellSize;
            int top = (i / columns) * cellSize;
            if (pressedIndex == i)
                drawCell(canvas, Theme.pressedColor, x, top, cellSize);
            else if (selections[i] == 0)
                NStyle.getInstance().drawCircle(canvas, x, top, cellSize - 1, false);
            else
                drawCell(canvas, selections[i] == MODE_SELECT? selectedColor: complementColor, x, top, cellSize);
            // Selected cells get bold text in the background color to contrast with their fill.
            setTypeface(selections[i] != 0);
            setColor((selections[i] == 0)? Theme.foregroundColor: Theme.backgroundColor);
            float x2 = (cellSize - textPaint.measureText(labels[i])) / 2;
            canvas.drawText(labels[i], x + x2, top + y, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Columns are as many as fit, clamped to 1..maxColumns. A width of 0 uses maxColumns.
        // Height covers the rounded-up row count: 49 labels in 10 columns give 5 rows.
        columns = (w != 0)? Math.max(1, Math.min(maxColumns, w / cellSize)): maxColumns;
        setMeasuredDimension(columns * cellSize, ((labels.length + columns - 1) / columns) * cellSize);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            int index = -1;
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Points outside the grid give -1. Cells past the last label in a partial row, such as
            // index 49 with 49 labels, become -1 below.
            if (x >= 0 && y >= 0 && x < columns * cellSize && y < ((labels.length + columns - 1) / columns) * cellSize)
                index = (y / cellSize) * columns + x / cellSize;
            setPressedIndex((index < labels.length)? index: -1);
            break;

        case MotionEvent.ACTION_UP:
            if (pressedIndex >= 0 && pressedIndex < selections.length) {
                // A tap clears a cell already in the current mode. Otherwise it sets the cell to
                // that mode, overwriting a cell held by another mode.
                selections[pressedIndex] = (selections[pressedIndex] == mode)? 0: mode;
                setPressedIndex(-1);
                notifyChanged();
                break;
            }

        // With no pressed cell, ACTION_UP falls through to here and only clears the press.
        case MotionEvent.ACTION_CANCEL:
            setPressedIndex(-1);
            break;
        }
        // Every event is consumed so the whole gesture reaches this handler.
        return true;
    }

    public void setMode(int mode)
    {
        // Affects only later taps and random picks. Existing selections keep their values.
        this.mode = mode;
    }

    public void setModes(int mode)
    {
        this.mode = mode;
        boolean changed = false;
        for (int i = 0; i < selections.length; ++i) {
            // Moves every selected cell to the new mode and redraws, without calling the listener.
            if (selections[i] != 0 && selections[i] != mode) {
                selections[i] = mode;
                changed = true;
            }
        }
        if (changed)
            invalidate();
    }

    public void setRandoms(int count)
    {
        if (count == 0)
            return;
        // Only cells in the current mode are cleared, so cells held by another mode are kept and
        // never picked.
        for (int i = 0; i < selections.length; ++i) {
            if (selections[i] == mode)
                selections[i] = 0;
        }
        Random rand = new Random();
        for (int i = 0; i < count; ++i) {
            // Retries random indexes until a free cell is found, so the count picks are distinct.
            while (true) {
                int index = rand.nextInt(selections.length);
                if (selections[index] == 0) {
                    selections[index] = mode;
                    break;
                }
            }
        }
        notifyChanged();
        invalidate();
    }
}
