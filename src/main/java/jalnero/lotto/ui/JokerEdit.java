package jalnero.lotto.ui;

import android.content.Context;
import android.text.InputType;

import app.text.StyledTextBuilder;

import jalnero.lotto.R;

public class JokerEdit extends EditField implements Runnable
{
    public interface Listener
    {
        void onJokerChanged(JokerEdit field, String value);
    }

    private Listener jokerListener;

    public JokerEdit(Context context, Listener listener)
    {
        // The parent listener is null. This class overrides onTextValueChanged and reports through
        // jokerListener instead.
        super(context, R.string.joker, null);
        CharSequence hint = new StyledTextBuilder().
            appendIconDefault(context, R.raw.ic_mood).
            appendText("  ").appendResourceText(context, R.string.joker);
        setHint(hint);
        jokerListener = listener;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Overrides the 8 ems the parent constructor set.
        setMinEms(6);
        // Touch focus is re-enabled in run() once the posted callback executes
        setFocusableInTouchMode(false);
        post(this);
    }

    @Override
    protected void onTextValueChanged(String value)
    {
        // Intermediate lengths are ignored. Only a cleared value (null) or exactly six characters
        // hides the keyboard and notifies.
        if (value == null || value.length() == 6) {
            hideKeyboard();
            jokerListener.onJokerChanged(this, value);
        }
    }

    @Override
    public void run()
    {
        setFocusableInTouchMode(true);
    }
}
