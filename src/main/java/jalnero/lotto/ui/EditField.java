/*
 * A framed, padded search field that passes each text value change, with itself, to its Listener.
 */
package jalnero.lotto.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import app.text.SearchField;
import app.text.Theme;

public class EditField extends SearchField
{
    public interface Listener
    {
        void onTextChanged(EditField field, String value);
    }

    private Listener listener;

    public EditField(Context context, int hint, Listener listener)
    {
        super(context, hint);
        this.listener = listener;
        setMinEms(8);
        int pad = Theme.shadowHeight;
        setPadding(pad, pad, pad, pad);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addInputType(int inputType)
    {
        // ORs the flags into the current input type rather than replacing it, so existing flags
        // stay set.
        setInputType(inputType | getInputType());
    }

    @Override
    protected void onTextValueChanged(String value)
    {
        listener.onTextChanged(this, value);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        // The frame is drawn after super.draw so it sits over the field's contents.
        NStyle.getInstance().drawFrame(this, canvas);
    }
}
