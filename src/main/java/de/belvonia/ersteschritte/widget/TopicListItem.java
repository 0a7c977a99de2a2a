/*
 * Wraps one inflated list row, made of a title, a subtitle and a checkbox, together with a step
 * number, a Topic and a content id, so that a list can show it and later read its data back. The
 * row view and its text views are built by field initializers, which run before any constructor
 * body. The finished state has no field of its own and is kept only in the checkbox. getViewItem
 * hands the row view to a ViewItem, with a Bundle snapshot from getBundle attached as extra
 * content.
 */
package de.belvonia.ersteschritte.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.data.Topic;

import java.util.Calendar;

public class TopicListItem
{

    @SuppressWarnings("unused")
    private static final String TAG = TopicListItem.class.getSimpleName();


    /**
     * Fetched once when the class is first used, from the application singleton, so the app
     * instance must already exist at that point.
     */
    private static final LayoutInflater _inflater = (LayoutInflater) ErsteSchritteApp.getInstance().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Inflated with no parent, so the root layout params are not applied until the row is attached
     * to a list.
     */
    private RelativeLayout            _view       = (RelativeLayout) _inflater.inflate(R.layout.pedometer_topiclist_item,
                                                          null);

    /**
     * Depends on _view, so this initializer must stay below the _view declaration; Java runs field
     * initializers in source order.
     */
    private TextView                  _title      = (TextView) _view.findViewById(R.id.title);

    private TextView                  _subtitle   = (TextView) _view.findViewById(R.id.subtitle);

    private CheckBox                  _checkBox;

    private int                       _step       = 0;

    private Topic                     _topic      = null;

    private int                       _contentId  = 0;

    private CompoundButton.OnCheckedChangeListener _cbListener;


    public TopicListItem(String title, String subtitle, int step, Topic topic, int content, boolean finished)
    {
        _checkBox = (CheckBox) _view.findViewById(R.id.checkBox);
        // Takes the current time in milliseconds and narrows it to an int, which keeps the low 32
        // bits, and uses that as the checkbox id.
        _checkBox.setId(new Long(Calendar.getInstance().getTimeInMillis()).intValue());

        _title.setText(title);
        _subtitle.setText(subtitle);

        Log.d(TAG, "create TopicListItem " + (finished ? "checked" : "unchecked"));
        // Set before any listener can be attached, because listeners are only added later through
        // the setter methods, so no callback fires while the item is built.
        _checkBox.setChecked(finished);


        _step = step;
        _topic = topic;
        _contentId = content;
    }


    public TopicListItem(String title, String subtitle)
    {
        // Defaults give a plain row with step 0, no Topic, content 0 and an unchecked box.
        this(title, subtitle, 0, null, 0, false);
    }


    public TopicListItem(String title, String subtitle, int step, Topic topic, int content)
    {
        // Unlike the two-argument form, this one starts with the box checked.
        this(title, subtitle, step, topic, content, true);

    }

    /**
     * Prepare a {@code ViewItem} for bind in a automatic {@code ItemArrayAdapter}
     * 
     * @return ViewItem created from the view and bundle content
     */
    public ViewItem getViewItem()
    {
        // The bundle is taken at call time, so later title, step or checkbox changes are not
        // reflected in this ViewItem's extra content.
        ViewItem tmp = new ViewItem(_view);
        tmp.setExtraContent(this.getBundle());
        return tmp;
    }

    public RelativeLayout getView()
    {
        return _view;
    }


    public CharSequence getTitle()
    {
        return _title.getText();
    }


    public CharSequence getSubtitle()
    {
        return _subtitle.getText();
    }


    public void setTitle(String title)
    {
        _title.setText(title);
    }


    public void setSubtitle(String subtitle)
    {
        _subtitle.setText(subtitle);
    }


    public int getStep()
    {
        return _step;
    }


    public void setStep(int value)
    {
        _step = value;
    }


    public Topic getTopic()
    {
        return _topic;
    }


    public void setTopic(Topic value)
    {
        _topic = value;
    }


    public int getContentId()
    {
        return _contentId;
    }


    public void setContentId(int value)
    {
        _contentId = value;
    }


    /**
     * Reads the checkbox directly, so a user toggle is seen without any extra bookkeeping.
     */
    public boolean isFinished()
    {
        return _checkBox.isChecked();
    }


    /**
     * Also fires when setFinished changes the state, because CompoundButton notifies this listener
     * on programmatic changes too.
     */
    public void setOnFinishedChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        _checkBox.setOnCheckedChangeListener(listener);
    }


    public void setOnClickListener(android.view.View.OnClickListener listener)
    {
        _checkBox.setOnClickListener(listener);

    }


    public void setFinished(boolean value)
    {
        Log.d(TAG, "setFinished(" + value + ")");
        Log.d(TAG, "before setChecked: " + _checkBox.isChecked());
        _checkBox.setChecked(value);
        Log.d(TAG, "after setChecked: " + _checkBox.isChecked());
    }


    public Bundle getBundle()
    {
        // Capacity matches the six entries added below.
        Bundle tmp = new Bundle(6);
        tmp.putCharSequence("title", _title.getText()); //$NON-NLS-1$
        tmp.putCharSequence("subtitle", _subtitle.getText()); //$NON-NLS-1$
        tmp.putInt("step", _step); //$NON-NLS-1$
        // Stores null when the item was made with the two-argument constructor.
        tmp.putParcelable("topic", _topic); //$NON-NLS-1$
        tmp.putInt("content", _contentId); //$NON-NLS-1$
        tmp.putBoolean("finished", _checkBox.isChecked()); //$NON-NLS-1$
        return tmp;
    }
}
