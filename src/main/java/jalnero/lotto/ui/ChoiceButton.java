/*
 * A framed label that opens a list dialog of its string choices on click and shows the current
 * choice with a trailing more icon. The dialog's click handler stores the index, relabels and
 * reports to the Listener. setSelected and selectByValue change the shown choice from code without
 * reporting.
 */
package jalnero.lotto.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import app.text.LabelView;
import app.text.StyledTextBuilder;

import jalnero.lotto.R;

public class ChoiceButton extends LabelView implements View.OnClickListener, DialogInterface.OnClickListener
{
    public interface Listener
    {
        void onSelected(ChoiceButton choice, int index);
    }

    private Listener listener;
    private String[] labels;
    private int selectedIndex;

    public ChoiceButton(Context context, Listener listener, int... labelIds)
    {
        super(context);
        this.listener = listener;
        // Labels are resolved once here. The first one is shown, to match selectedIndex starting
        // at 0.
        labels = new String[labelIds.length];
        for (int i= 0; i < labels.length; ++i)
            labels[i] = getResources().getString(labelIds[i]);
        showLabel(0);
        setOnClickListener(this);
        withUniformPadding();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showLabel(int index)
    {
        setText(new StyledTextBuilder().appendText(labels[index]).appendIconDefault(getContext(), R.raw.ic_more));
    }

    public void selectByValue(int value, int... values)
    {
        // Maps a value to the index of its position in values. Value 20 with values 10, 20, 30
        // selects index 1. No match leaves the choice as it is.
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                setSelected(i);
                break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        NStyle.getInstance().drawFrame(this, canvas);
    }

    public int getSelected()
    {
        return selectedIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        selectedIndex = which;
        showLabel(which);
        // Reports on every pick, even when the same index is chosen again.
        listener.onSelected(this, selectedIndex);
    }

    @Override
    public void onClick(View v)
    {
        new AlertDialog.Builder(getContext()).setItems(labels, this).create().show();
    }

    public void setSelected(int index)
    {
        if (selectedIndex != index) {
            selectedIndex = index;
            showLabel(index);
        }
    }
}
