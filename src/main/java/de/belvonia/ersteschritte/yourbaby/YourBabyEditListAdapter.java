package de.belvonia.ersteschritte.yourbaby;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.data.Baby;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.util.Observable;
import de.belvonia.ersteschritte.util.Observer;
import de.belvonia.ersteschritte.widget.BabyListItem;

import java.util.List;

/**
 * An Adapter to show a List of all existing baby.
 * 
 * @see BabyListItem {@link BabyListItem}
 */
public class YourBabyEditListAdapter extends ArrayAdapter<Baby> implements Observer {

    private static final String TAG = YourBabyEditListAdapter.class.getSimpleName();
    private final YourBabyEditActivity _context;
    protected final List<Baby> _list;
    private final int _itemViewResourceId;

    /**
     * Constructs a new Adapter with specific values for {@link Context} and text resource id. And established
     * a connection to the {@link BabyStore}.
     * 
     * @param context the {@link Context} to run in.
     * @param textViewResourceId the layout id of one item of the list.
     * @param objects the Object List.
     * @see {@link BabyStore}
     */
    public YourBabyEditListAdapter(Context context, int textViewResourceId, List<Baby> objects) {
        // Adapter for the baby list on the edit screen. The context must be a YourBabyEditActivity
        // and objects must be the BabyStore, or the casts below throw ClassCastException.
        super(context, textViewResourceId, objects);

        _context = (YourBabyEditActivity) context;

        _list = objects;
        // The list doubles as the observable store, so the rows always show the store's live
        // contents.
        BabyStore store = (BabyStore) _list;

        // set adapter to observe the _list
        store.registerObserver(this);

        _itemViewResourceId = textViewResourceId;
    }

    /**
     * Provide a reference to the views for each data item. Views can now be cached reducing the number of calls to
     * {@code findViewById(...)}. E.g. for complex views.
     */
    static class ViewHolder {
        public TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary
        // calls to {@code findViewById()} on each row.
        ViewHolder holder;

        /**
         * When convertView is not null, we can reuse it directly, there is no need to re-inflate it. We only inflate a
         * new View when the convertView supplied by ListView is null.
         */
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The inflated row must be a BabyListItem, because it is cast to one below.
            rowView = inflater.inflate(_itemViewResourceId, null, true);

            /**
             * Cache the children view for a topic layout in the ViewHolder. When convertView is not null and holds a
             * view we can retrieve the layout elements without the performance-hit of the operation via {code
             * findViewById(...)}.
             */
            holder = new ViewHolder();

            holder.name = (TextView) rowView.findViewById(R.id.textName);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The row text and the bound baby are set on every call, because recycled rows still hold
        // the previous baby.
        Baby curItem = _list.get(position);
        
        // set TextView to name 
        holder.name.setText(curItem.getName());
        ((BabyListItem) rowView).setBaby(curItem);

        /*
         * Set right layout depending on position in the list. The last and first item get another
         * layout preparing rounded corners.
         */
        if (position == 0) {
            rowView.setBackgroundResource(R.drawable.bg_pedometer_topic_firstitem);
        } else if (position == _list.size() - 1) {
            rowView.setBackgroundResource(R.drawable.bg_pedometer_topic_lastitem);
        } else {
            rowView.setBackgroundResource(R.drawable.bg_pedometer_topic_item);
        }

        return rowView;
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.d(TAG, "BabyStore was updated");
        notifyDataSetChanged();
    }

}
