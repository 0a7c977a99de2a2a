package de.belvonia.ersteschritte.milestones;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.data.Milestone;
import de.belvonia.ersteschritte.data.store.MilestoneStore;
import de.belvonia.ersteschritte.util.Observable;
import de.belvonia.ersteschritte.util.Observer;

import java.util.List;

/**
 *	Manages the representation of the milestones in a list of rows 
 */
public class MilestonesListAdapter extends ArrayAdapter<Milestone> implements Observer {
	private static final String TAG = MilestonesListAdapter.class.getSimpleName();
	
	private final FragmentActivity _activity;
	private final int _itemViewResourceId;
	private List<Milestone>_milestones = null;

	public MilestonesListAdapter(FragmentActivity context, int textViewResourceId, List<Milestone> objects) {
		super(context, textViewResourceId, objects);
		_milestones = objects;
		_activity = context;
		_itemViewResourceId = textViewResourceId;
		MilestoneStore.getInstance().registerObserver(this);		// register this adapter to receive updates...
	}

	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
        // Row 0 is the fixed "new item" row, so list position n shows milestone n-1.
        int curItemAdj = (position - 1);			// -1 to keep 1st element for static usage
		
		if (position == 0) {
			// use first row as static row
			LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The static row is inflated on every call and carries no tag, so it is never reused
			// as a milestone row.
			rowView = inflater.inflate(R.layout.milestones_list_item_newitem, null, true);
			
		} else {
			
	        ViewHolder viewHolder = null;
			
			// A recycled view without a tag is the static row; it is inflated again instead of
			// being reused.
			if (rowView == null || rowView.getTag() == null) {
	            // NO VIEW EXISTS - create a new one... 
	            LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            rowView = inflater.inflate(_itemViewResourceId,null,true);
	             
	            // configure view holder
	            viewHolder = new ViewHolder();
	            viewHolder.name = (TextView)rowView.findViewById(R.id.subject);
	            viewHolder.favBtn = (Button)rowView.findViewById(R.id.bt_star);
	            viewHolder.photo = (ImageView)rowView.findViewById(R.id.photo);
	            
	            rowView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder)rowView.getTag();
	        }
			
	        //get current milestone from the list
	        Milestone curItem = _milestones.get(curItemAdj);

	        //get references to widgets and populate view
	        StringBuffer title = new StringBuffer();

	        if (curItem.getDateStr() != null && curItem.getDateStr().length() > 0) {
	        	title.append(curItem.getDateStr() + "\n");
	        }
	        
	        if (curItem.getSubject() != null && curItem.getSubject().length() > 0) {
	        	title.append(curItem.getSubject());
	        }
	        
	        // Each part is prefixed with ", " only if an earlier part exists, for example "Walk,
	        // 80 cm, 9 kg".
	        if (curItem.getHeight() > 0) {
	        	if (curItem.getSubject() != null && curItem.getSubject().length() > 0) {
	        		title.append(", ");
	        	}
                String sizeStr = ErsteSchritteApp.getRessource().getString(R.string.mybaby_hint_size);
                title.append(curItem.getHeight()).append(" ").append(sizeStr);
	        }
	        
	        if (curItem.getWeight() > 0) {
	        	if ((curItem.getSubject() != null && curItem.getSubject().length() > 0)
	        			|| curItem.getHeight() > 0) {
	        		title.append(", ");
	        	}
                String weightStr = ErsteSchritteApp.getRessource().getString(R.string.mybaby_hint_weight);
                title.append(curItem.getWeight()).append(" ").append(weightStr);
	        }
	        
            viewHolder.name.setText(title.toString());
	        viewHolder.favBtn.setTag(curItem);
	        
            if (curItem.getIsFavorite()) {
                viewHolder.favBtn.setBackgroundResource(R.drawable.ic_star_over);
            } else {
                viewHolder.favBtn.setBackgroundResource(R.drawable.ic_star);
            }
            
            viewHolder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            if (curItem.hasPhoto()) {
            	int fixedWidth = _activity.getResources().getDimensionPixelSize(R.dimen.milestone_photo_width);
            	int fixedHeight = _activity.getResources().getDimensionPixelSize(R.dimen.milestone_photo_height);
            	Bitmap photoBitmap = MilestonesDetailFragment.getPhotoBitmap(curItem.getPhotoPath(),fixedWidth, fixedHeight);
            	// The bitmap is decoded a second time here; a null result means the file is
            	// missing or unreadable.
            	if (photoBitmap != null) {	// ensures that potentially removed image will not 'crash' app
            		viewHolder.photo.setImageBitmap(MilestonesDetailFragment.getPhotoBitmap(curItem.getPhotoPath(),fixedWidth, fixedHeight));
            	} else {
            		// the photo path must be removed when the photo was previously removed from the file system...
            		curItem.setPhotoPath(null);
            		viewHolder.photo.setImageResource(R.drawable.ic_nophoto);
            	}
            }else{
    			viewHolder.photo.setImageResource(R.drawable.ic_nophoto);
            }
            

            rowView.setBackgroundResource(R.drawable.bg_milestones_list);
		}
		
        return rowView;
	}
    
    
	/**
	 * @see ArrayAdapter#getCount()
	 */
    @Override
    public int getCount() {
        // The extra row is the static "new item" row at position 0.
        return super.getCount() + 1;
    }
    
    
	/**
	 * The <b>view holder pattern</b> uses a 1:1 association between a View and its
	 * content to speed up the adapter.
	 */
	static class ViewHolder {
        public ImageView photo;
        public TextView name;
        public Button favBtn;
    }
    
    
	/**
	 * Refreshes the list when the milestone store has changed
	 * @param observable - the observed store
	 * @param data - additional update data
	 */
    @Override
    public void update( Observable observable, Object data ) 
    {
        Log.d( TAG, "MilestoneStore was updated" );
        // Observer callback registered in the constructor; it refreshes the rows whenever the
        // store reports a change.
        notifyDataSetChanged();
    }
	
}
