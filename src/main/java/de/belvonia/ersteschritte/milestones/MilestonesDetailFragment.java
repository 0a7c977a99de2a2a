package de.belvonia.ersteschritte.milestones;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.data.Milestone;
import de.belvonia.ersteschritte.data.store.MilestoneStore;

import java.io.IOException;
import java.util.Date;

/**
 * Edits one milestone; with no arguments it starts as a new item that is only created in the store
 * on the first save.
 */
public class MilestonesDetailFragment extends SherlockFragment {

	public static final int MODE_NORMAL = 1;			// default, send mail not pressed
	public static final int MODE_SENDMAIL = 2;			// first press onto send mail button
	public static final int MODE_SAVE = 3;				// first edit on detail data
	
	private static final String TAG = MilestonesDetailFragment.class.getSimpleName();

	private ImageView _photo = null;
	private EditText _subject = null;
	private EditText _text = null;
	private EditText _height = null;
	private EditText _weight = null;
	private TextView _date = null;
	private Milestone _item = null;									// current milestone item
	private Button addPhotoBtn = null;
	private Button deletePhotoBtn = null;
	private Button _sendMailBtn = null;
	private MailItemSelection _mailItems = null;
	private int _mode = MODE_NORMAL;
	
	/**
	 * Request code for PhotoActivity; onActivityResult only handles results that carry this code.
	 */
	private final int GETIMAGE = 2;
	private String currentPhotoPath = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		RelativeLayout detailView = null;
		
		if (container == null) {
			// When there is no container, no view is created and all the view fields stay null.
			return null;
		}

		detailView = (RelativeLayout) inflater.inflate(R.layout.milestone_detail, container, false);

		_subject = (EditText)detailView.findViewById(R.id.etSubject);
		_text =	(EditText)detailView.findViewById(R.id.etText);
		_height = (EditText)detailView.findViewById(R.id.etSize);
		_weight = (EditText)detailView.findViewById(R.id.etWeight);
		_date = (TextView)detailView.findViewById(R.id.tvDate);
		_photo = (ImageView)detailView.findViewById(R.id.imgBabyPhoto);
		createPhotoBtn(detailView);
		
        _sendMailBtn = (Button)detailView.findViewById(R.id.sendMailBtn);
        _sendMailBtn.setOnClickListener(new MailBtnOnClickListener(this));
        
        _mailItems = new MailItemSelection();
        _mailItems.cbSize = (CheckBox)detailView.findViewById(R.id.cbSize);
        _mailItems.cbWeight = (CheckBox)detailView.findViewById(R.id.cbWeight);
        _mailItems.cbSubject = (CheckBox)detailView.findViewById(R.id.cbSubject);
        _mailItems.cbText = (CheckBox)detailView.findViewById(R.id.cbText);
        _mailItems.cbPhoto = (CheckBox)detailView.findViewById(R.id.cbPhoto);
        
        // set button text and hide mail item selection checkboxes
        setMode(MODE_NORMAL);
        
        // restrict regarding number of digits
		InputFilter[] FilterArray = new InputFilter[1];
		// Weight is limited to 5 characters and height to 3; saveMilestone also strips non-digits.
		FilterArray[0] = new InputFilter.LengthFilter(5);
		_weight.setFilters(FilterArray);
		FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(3);
		_height.setFilters(FilterArray);
		
		// read data and set up view
		Bundle extras = getArguments();
		if (extras != null) {
			// The "curItem" argument is an index into MilestoneStore; a missing key reads as 0.
			_item = MilestoneStore.getInstance().get(extras.getInt("curItem"));
			_subject.setText(_item.getSubject());
			_text.setText(_item.getText());
			_height.setText(String.valueOf(_item.getHeight()));
			_weight.setText(String.valueOf(_item.getWeight()));
			_date.setText(_item.getDate().toLocaleString());
			// mail flags: size, weight, subject, text, photo
			_mailItems.cbSize.setChecked(_item.hasFlag(Milestone.FLAG_MAIL_HEIGHT));
			_mailItems.cbWeight.setChecked(_item.hasFlag(Milestone.FLAG_MAIL_WEIGHT));
			_mailItems.cbSubject.setChecked(_item.hasFlag(Milestone.FLAG_MAIL_SUBJECT));
			_mailItems.cbText.setChecked(_item.hasFlag(Milestone.FLAG_MAIL_TEXT));
			_mailItems.cbPhoto.setChecked(_item.hasFlag(Milestone.FLAG_MAIL_PHOTO));
		} else {
			//no bundle data was provided, this is a new item, set up fields
			_date.setText(new Date().toLocaleString());	// set current date
		}
		
        if (_item != null) {
        	this.currentPhotoPath = _item.getPhotoPath();	// initialize image path
        	setPhotoBtnVisibility(_item.getPhotoPath());	// initialize visibility of photo buttons
        }

        
        // add a listener that handles the editing in the edit text
        TextWatcher textChangeWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d(TAG, "onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.d(TAG, "beforeTextChanged");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "afterTextChanged");
				setMode(MODE_SAVE);
			}
		};
        
		// A restored path takes priority over the item's stored photo, so an unsaved photo choice
		// survives recreation.
		if(savedInstanceState != null){
			String currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
	        if(currentPhotoPath != null){
	        	setPhotoFromPath(currentPhotoPath);
	        }
		}
		
		// The watchers are added only after the fields are filled, so the setText calls above do
		// not switch into MODE_SAVE.
		_weight.addTextChangedListener(textChangeWatcher);
		_height.addTextChangedListener(textChangeWatcher);
		_text.addTextChangedListener(textChangeWatcher);
		_subject.addTextChangedListener(textChangeWatcher);
		
		return detailView;
	}


	/**
	 * Toggles the visibility of the mail selection boxes and the text/state of the send mail button
	 * @param mode - when <code>MODE_SENDMAIL</code> then show selection boxes and change
	 * the text of the send mail button to send now, when <code>MODE_SAVE</code> hide the selection
	 * boxes and set the button text to save, else hide selection boxes and set the
	 * text of the button to send mail
	 */
	public void setMode(int mode) {
		switch (mode) {
		case MODE_SENDMAIL:
			showMailSelectionBoxes(true);
			_mode = mode;
			_sendMailBtn.setText(R.string.btn_txt_sendmail_now);
			break;

		case MODE_SAVE:
			showMailSelectionBoxes(false);
			_mode = mode;
			_sendMailBtn.setText(R.string.btn_txt_save);
			break;

		case MODE_NORMAL:
		default:
			showMailSelectionBoxes(false);		// for 'normal' mode, normal mail text
			_mode = mode;
			_sendMailBtn.setText(R.string.btn_txt_sendmail);
			break;
		}
	}


	protected void lockEditFields(boolean value) {}


	/**
	 * Shows or hides the mail selection checkboxes
	 * @param value <code>True</code> shows the checkboxes, <code>False</code> hides them
	 */
	protected void showMailSelectionBoxes(boolean value) {
		int tmpVal = (value) ? View.VISIBLE : View.GONE;
		_mailItems.cbSize.setVisibility(tmpVal);
		_mailItems.cbWeight.setVisibility(tmpVal);
		_mailItems.cbSubject.setVisibility(tmpVal);
		_mailItems.cbText.setVisibility(tmpVal);
		_mailItems.cbPhoto.setVisibility(tmpVal);
	}


	/**
	 * Some initialization issues
	 * @param view The view that was created by onCreateView
	 * @param savedInstanceState The last state that was saved in this activity
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG,"onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so it shows currentPhotoPath, which holds a restored unsaved
		// photo choice.
		_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (_item != null) {
			if (_item.hasPhoto()) {
				int fixedWidth = getResources().getDimensionPixelSize(R.dimen.milestone_photo_width);
				int fixedHeight = getResources().getDimensionPixelSize(R.dimen.milestone_photo_height);
				_photo.setImageBitmap(getPhotoBitmap(currentPhotoPath, fixedWidth, fixedHeight));
			}
		}
	}
	
	
	/**
	 * Remembers <code>imagePath</code> as current photo path and shows the image,
	 * or the placeholder image if <code>imagePath</code> is <code>null</code>
	 * @param imagePath - file path where the image is located
	 */
	public void setPhotoFromPath(String imagePath) {
        this.currentPhotoPath = imagePath;
        if (imagePath != null){
        	Float floatVal = null;
        	Integer fixedWidth = null;
        	Integer fixedHeight = null;
        	
        	// getDimension returns a float in pixels; intValue truncates it, so 199.7 becomes 199.
        	floatVal = new Float(getResources().getDimension(R.dimen.milestone_bigphoto_width)); 
    		fixedWidth = new Integer(floatVal.intValue());
    		    		
    		floatVal = new Float(getResources().getDimension(R.dimen.milestone_bigphoto_height));
    		fixedHeight = new Integer(floatVal.intValue());
    		
        	_photo.setImageBitmap(getPhotoBitmap(imagePath, fixedWidth, fixedHeight));
        }else{
        	// A null path clears the current photo; it is saved as null on the next saveMilestone.
        	_photo.setImageResource(R.drawable.ic_nophoto);
        }
    }	

	
	/**
	* Notification that activity might be going away, save current photopath 
	*/
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // A null path is not written, so after restore the item's stored path applies again.
        if(this.currentPhotoPath != null){
            outState.putString("currentPhotoPath", this.currentPhotoPath);
        }
    }
	    
	
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
	 * Save current values to Milestone item
	 */
	public void saveMilestone() {
		MilestoneStore store = MilestoneStore.getInstance();
		if (_item == null) {
			// we started with empty details... so we need to create a new item
			_item = new Milestone();
			store.add(_item);
			// re-sort the store
			store.sort(MilestoneStore.SORT_BY_DATE_BACK);
		}
		
		// get data to Milestone Item
		_item.setHeight(_height.getText().toString().replaceAll("[^0-9]", ""));
		_item.setWeight(_weight.getText().toString().replaceAll("[^0-9]", ""));
		_item.setSubject(_subject.getText().toString());
		_item.setText(_text.getText().toString());
		_item.setMailContent(
				_mailItems.cbSize.isChecked(),
				_mailItems.cbWeight.isChecked(),
				_mailItems.cbSubject.isChecked(),
				_mailItems.cbText.isChecked(),
				_mailItems.cbPhoto.isChecked());
		// This saves the path held in the fragment, which can differ from the item's path until
		// this line runs.
		_item.setPhotoPath(currentPhotoPath);
		
		store.write();
		
		// notify store has changed, e.g. to update content in List Activity!
		store.setChanged(true);
	}
    
    
	/**
	 * Update milestone item with current data in UI and
	 * @return new Milestone item with current UI data
	 */
	public Milestone getMilestone() {
		// Each call saves as a side effect, including the store write.
		saveMilestone();
		return _item;
	}


	/**
	 * Takes over the photo path returned by the photo activity.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		Log.d(TAG,"onActivityResult");
		
		switch (reqCode) {
	    	case (GETIMAGE):
	    		if (resultCode == Activity.RESULT_OK){
	    			Bundle extras = data.getExtras();
	    			// RESULT_OK is expected to carry the "currentPhotoPath" extra; a missing extra
	    			// gives null, which clears the photo.
	    			String imagePath = extras.getString("currentPhotoPath");
	    			setPhotoFromPath(imagePath);
	    			setPhotoBtnVisibility(imagePath);
	    			setMode(MODE_SAVE);	// data has changed since last time
	    		}
	    		break;
	 
			default:
				super.onActivityResult(reqCode, resultCode, data);
		}
	}	


	/**
	 * @return the photo path of the current milestone item
	 */
	public String getCurrentPhotoPath() {
		// This returns the item's saved path, not the field currentPhotoPath, so _item must be
		// non-null; saveMilestone ensures that before mail is built.
		return _item.getPhotoPath();
	}


	public int getMode() {
		return _mode;
	}


    /**
     * Helper class to encapsulate the status of the various mail selection boxes 
     */
    private static class MailItemSelection {
    	private static final String TAG = MailItemSelection.class.getSimpleName();
		public CheckBox cbSize = null;
    	public CheckBox cbWeight = null;
    	public CheckBox cbSubject = null;
    	public CheckBox cbText = null;
    	public CheckBox cbPhoto = null;
    }
    
    /**
     * Initialize the buttons to add and delete photos
     * and their associated behavior
     * @param detailView - view with buttons
     */
    private void createPhotoBtn(View detailView) {
        addPhotoBtn = (Button)detailView.findViewById(R.id.btnAddPhoto);
        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent photoIntent = new Intent(MilestonesDetailFragment.this.getActivity(),PhotoActivity.class);
        		if (_item != null) {
	        		if (_item.getPhotoPath() != null){
	        			// This passes the fragment's current path, but only for an existing item
	        			// that already has a saved photo.
	        			photoIntent.putExtra("currentPhotoPath",currentPhotoPath);
	        		}
        		}
        		startActivityForResult(photoIntent, GETIMAGE);
        	}
        });
        
        deletePhotoBtn = (Button)detailView.findViewById(R.id.btnDelPhoto);
        deletePhotoBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		setPhotoFromPath(null);
        		// only set mode to save when Activity is not created for new item
        		if (_item != null) {
        			setPhotoBtnVisibility(null);
        			setMode(MODE_SAVE);
        		}
        	}
        });
	}
    
    /**
     * Sets the visibility of photo buttons based on the value of parameter <code>photoPath</code> 
     * @param photoPath - photo path to determine the photo buttons visibility 
     */
    private void setPhotoBtnVisibility(String photoPath) {
    	if (photoPath != null && photoPath.length() > 0) {
    		addPhotoBtn.setVisibility(View.GONE);
    		deletePhotoBtn.setVisibility(View.VISIBLE);
    	} else {
    		addPhotoBtn.setVisibility(View.VISIBLE);
    		deletePhotoBtn.setVisibility(View.GONE);
    	}
    }

    
    
	/**
	 * Returns a bitmap from filepath <code>imagePath</code>
	 * @param imagePath - file path where the image is located
	 * @param width - width of the desired image
	 * @param height - height of the desired image
	 * @return a bitmap or <code>null</code> if the image could not be read
	 */
	public static Bitmap getPhotoBitmap(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		try {
			int orientation = 0;
 
			// read rotation value from the exif data
			ExifInterface exif = new ExifInterface(imagePath);
		    String attrib = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		    // A missing orientation tag gives null, which counts as 0: no rotation.
		    switch(attrib != null ? Integer.valueOf(attrib) : 0) {
		        case(ExifInterface.ORIENTATION_ROTATE_90):
		            orientation=90; break;
		        case(ExifInterface.ORIENTATION_ROTATE_180):
		            orientation=180; break;
		        case(ExifInterface.ORIENTATION_ROTATE_270):
		            orientation=270; break;
		        default: break;
		        }
		        
			// create a matrix from orientation in exif file
			Matrix mat = new Matrix();
			mat.postRotate(orientation);
			
			// get bitmap w/o Android trying to destroy the memory
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPurgeable=true;
			o.inDither=false;
			// With a sample size of 4, a 4000x3000 image decodes at 1000x750 before it is scaled.
			o.inSampleSize = 4;	// read only every x. sample (powers of 2)
			Bitmap bm = BitmapFactory.decodeFile(imagePath,o);
			if (bm != null) {
				// scale to fit into view
				Bitmap bm2 = Bitmap.createScaledBitmap(bm, width, height, false);
				bm.recycle();
				// rotate the image to the correct orientation
				bitmap = Bitmap.createBitmap(bm2, 0, 0, bm2.getWidth(), bm2.getHeight(), mat, false);
				bm2.recycle();
			}
	    } catch (IOException e) {
	    	e.printStackTrace();
    	}

	    return bitmap;
	}

 
}
