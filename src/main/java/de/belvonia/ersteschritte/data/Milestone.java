/*
 * Models one dated diary entry for a baby, with height, weight, subject, text, photo path and a
 * bit set of flags marking a favorite and which parts go into a mail. The flags drive
 * getMailContent, which fills placeholders in an HTML mail template from the entry and the current
 * baby's name. Entries travel as a Parcel or through write and read as a versioned binary stream;
 * the two formats order their fields differently. They sort by date through compareTo or the two
 * comparators, and getPhotoBitmap turns a photo file into a scaled bitmap set upright using its
 * EXIF orientation.
 */
package de.belvonia.ersteschritte.data;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.data.store.BabyStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;

public class Milestone implements Parcelable, Comparable<Milestone> {
	
	private final static String TAG = Milestone.class.getSimpleName();
	
	private Date _date = null; 
	private int _height = 0; 
	private int _weight = 0; 
	private String _subject = ""; 
	private String _text = ""; 
	private String _photoPath = ""; 
	/**
	 * New milestones start with every mail bit set and favorite clear; the parcel and stream
	 * readers overwrite this.
	 */
	private long _flags = FLAG_MAIL_ALL;
	
	public final static long FLAG_NONE                   = 0;
	/**
	 * The combined masks below are ORs of single bits, so hasFlag on them needs every one of those
	 * bits set.
	 */
	public final static long FLAG_FAVORITE               = (1 << 0);
	public final static long FLAG_MAIL_HEIGHT            = (1 << 26);
	public final static long FLAG_MAIL_WEIGHT            = (1 << 27);
	public final static long FLAG_MAIL_HEIGHT_WEIGHT    = (FLAG_MAIL_HEIGHT | FLAG_MAIL_WEIGHT);
	public final static long FLAG_MAIL_SUBJECT           = (1 << 28);
	public final static long FLAG_MAIL_TEXT              = (1 << 29);
	public final static long FLAG_MAIL_SUBJECT_TEXT      = (FLAG_MAIL_SUBJECT | FLAG_MAIL_TEXT);
	/**
	 * The long literal is needed here: an int shift uses only the low five bits of the distance,
	 * so 1 << 62 would give bit 30.
	 */
	public final static long FLAG_MAIL_PHOTO             = (1L << 62);
	public final static long FLAG_MAIL_ALL               = (FLAG_MAIL_HEIGHT_WEIGHT | FLAG_MAIL_PHOTO| FLAG_MAIL_SUBJECT_TEXT);

	
	/**
	 * Reads in writeToParcel's order, where text comes before the photo path; the stream format in
	 * write puts the photo path first.
	 */
	public Milestone(Parcel in){
		super();
		_date        = new Date(in.readLong());
		_height      = in.readInt();          
		_weight      = in.readInt();   
		_subject     = in.readString();       
		_text        = in.readString();       
		_photoPath   = in.readString();     
		_flags = in.readLong();
	}
	
	/**
	 * _flags already holds FLAG_MAIL_ALL from its initializer when setIsFavorite runs, so the
	 * result is all mail bits plus bit 0 when isFavorite is true.
	 */
	public Milestone(Date date, int height, int weight, String subject, String text, String photoPath,  boolean isFavorite){
		super();
		_date        = date;
		_height      = height;
		_weight      = weight;
		_subject     = subject;
		_text        = text;
		_photoPath   = photoPath;
		setIsFavorite(isFavorite);
	}
	
	public Milestone(){
		this(new Date(), 0, 0, "", "", "", false);
	}

	public Milestone(int height, int weight, String subject, String text, String photoPath){
		this(new Date(), height, weight, subject, text, photoPath, false);
	}

	public Milestone(int height, int weight, String subject, String text, String photoPath, boolean isFavorite){
		this(new Date(), height, weight, subject, text, photoPath, isFavorite);
	}

	public String getSubject() {
		return _subject;
	}
	public void setSubject(String subject) {
		this._subject = subject;
	}
	public Date getDate() {
		return _date;
	}
	public String getDateStr() {
		// Uses the default locale's date and time text; getMailContent puts this string into the
		// mail.
		return _date.toLocaleString();
	}
	public void setDate(Date date) {
		this._date = date;
	}
	public String getText() {
		return _text;
	}
	public void setText(String text) {
		this._text = text;
	}
	public int getHeight() {
		return _height;
	}
	
	/**
	 * For a height of 52 this gives the label, 52, a space, the unit string from the app resources
	 * and a closing <br/>.
	 */
	public String getHeightStr() {
		StringBuffer str = new StringBuffer("Gr\u00f6\u00dfe: ");
		str.append(String.valueOf(_height)).append(" " + ErsteSchritteApp.getRessource().getString(R.string.mybaby_hint_size)).append("<br/>");
		return str.toString();
	}
	
	public void setHeight(int height) {
		this._height = height;
	}
	/**
	 * An empty string means 0; any other text goes to Integer.valueOf, which throws
	 * NumberFormatException for text such as 5cm.
	 */
	public void setHeight(String height) {
		if (height.length() == 0)
			this._height = 0;
		else	
			this._height = Integer.valueOf(height);
	}

	public int getWeight() {
		return _weight;
	}
	
	public String getWeightStr() {
		StringBuffer str = new StringBuffer("Gewicht: ");
		str.append(String.valueOf(_weight)).append(" " + ErsteSchritteApp.getRessource().getString(R.string.mybaby_hint_weight)).append("<br/>");
		return str.toString();
	}

	
	public void setWeight(int weight) {
		this._weight = weight;
	}
	
	public boolean getIsFavorite() {
		return hasFlag(FLAG_FAVORITE);
	}
	
	public void setIsFavorite(boolean isFavorite) {
		if (isFavorite)
			setFlag(FLAG_FAVORITE);
		else
			delFlag(FLAG_FAVORITE);
	}

	/**
	 * Follows the same rule as setHeight(String): empty gives 0, any other text must be a whole
	 * number.
	 */
	public void setWeight(String weight) {
		if (weight.length() == 0)
			this._weight = 0;
		else	
			this._weight = Integer.valueOf(weight);
	}
	
	/**
	 * Works on the path passed in, not on this milestone's own path; it returns null when the file
	 * cannot be decoded or its EXIF data cannot be read.
	 */
	public Bitmap getPhotoBitmap(final String photoPath, int width, int height){
		Bitmap bitmap = null;
        try {
			ExifInterface exif=new ExifInterface(photoPath);
			// A missing orientation tag counts as undefined, so there is no rotation.
			int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			
			int rotate;
			switch (orientation) {
				// The three rotated EXIF orientations map to 90, 180 and 270 degree rotations;
				// every other value means no rotation.
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				default:
					rotate = 0;
					break;
			}
			
			final Matrix mat = new Matrix();
			mat.postRotate(rotate);
            
        	final BitmapFactory.Options o = new BitmapFactory.Options();
        	o.inPurgeable = true;
        	o.inDither = false;
        	// Decodes at a quarter of the width and height, one sixteenth of the pixels, so a
        	// 4000x3000 photo comes in at 1000x750 before scaling to the requested size.
        	o.inSampleSize = 4;
        	
            final Bitmap bm = BitmapFactory.decodeFile(photoPath, o);
            if (bm != null) {
                final Bitmap bm2 = Bitmap.createScaledBitmap(bm, width, height, false);
                bm.recycle();

                // Rotation is applied after scaling, so for 90 or 270 degrees the result is height
                // by width rather than width by height.
                bitmap = Bitmap.createBitmap(bm2, 0, 0, bm2.getWidth(), bm2.getHeight(), mat, false);
                bm2.recycle();
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return bitmap;
	}
	
	public String getPhotoPath() {
		// A null or empty path both come back as an empty string.
		return hasPhoto() ? _photoPath : "";
	}
	
	public void setPhotoPath(String photoPath) {
		this._photoPath = photoPath;
	}
	
	/**
	 * Sets or clears each mail bit on its own, with size mapping to the height bit; favorite and
	 * any other bits stay as they are.
	 */
	public void setMailContent(boolean size, boolean weight, boolean subject, boolean text, boolean photo){
		if (size)
			setFlag(FLAG_MAIL_HEIGHT);
		else
			delFlag(FLAG_MAIL_HEIGHT);
		
		if (weight)
			setFlag(FLAG_MAIL_WEIGHT);
		else
			delFlag(FLAG_MAIL_WEIGHT);
		
		if (subject)
			setFlag(FLAG_MAIL_SUBJECT);
		else
			delFlag(FLAG_MAIL_SUBJECT);
		
		if (text)
			setFlag(FLAG_MAIL_TEXT);
		else
			delFlag(FLAG_MAIL_TEXT);
		
		if (photo)
			setFlag(FLAG_MAIL_PHOTO);
		else
			delFlag(FLAG_MAIL_PHOTO);
		
	}

	
	public Milestone setFlag(long flag){
		_flags = _flags | flag;
		return this;
	}
	
	public Milestone delFlag(long flag){
		// XOR with all ones gives the bitwise complement, so this ANDs with ~flag: flags 0b101
		// after delFlag(0b001) become 0b100.
		_flags = (_flags & (0xffffffffffffffffL ^ flag));
		return this;
	}
	
	public boolean hasFlag(long flag){
		// Every bit of the mask must be set: with only FLAG_MAIL_HEIGHT set,
		// hasFlag(FLAG_MAIL_HEIGHT_WEIGHT) is false, and FLAG_NONE always gives true.
		return (_flags & flag) == flag;
	}
	
	/**
	 * Reads the asset mail.tpl as UTF-8 and fills its placeholders; returns null if the template
	 * cannot be opened or read.
	 */
	public String getMailContent(final String photoPath){
		Log.d(TAG, "getMailContent");
		
		final Baby b = BabyStore.getInstance().getCurrent();
		
		String html = null;
		
		final StringBuffer retVal = new StringBuffer();

		InputStreamReader fileIn = null;
	
		try {

			final AssetManager assets = ErsteSchritteApp.getRessource().getAssets();
			final InputStream is = assets.open("mail.tpl");
			
            fileIn = new InputStreamReader(is, Charset.forName("UTF-8"));
            
            final char[] InBuf = new char[1024];

            while (fileIn.ready()) {
    			int count = fileIn.read(InBuf);
    			// Only the first count chars are appended, since a read may fill the buffer
    			// partly.
    			if (count > 0)
    				retVal.append(InBuf, 0, count);
                Log.d(TAG, "InBuf: " + String.valueOf(InBuf));
            }
            
            // These groups match the literal text <!--{ and }-->, so a placeholder looks like
            // <!--{NAME}-->, with DATE, SIZE, WEIGHT and TEXT written the same way.
            final String regExStart = "(\\<\\!\\-\\-\\{)";
            final String regExEnd = "(\\}\\-\\-\\>)";

            html = retVal.toString();
            // The name and text are quoted, so replaceAll takes a "$" or "\\" in them literally.
            html = html.replaceAll(regExStart + "NAME" + regExEnd, Matcher.quoteReplacement(b.getName()));
            // Name and date are always filled in, whatever the mail bits say.
            html = html.replaceAll(regExStart + "DATE" + regExEnd, getDateStr());
            
            // Size and weight go in only when their mail bit is set and the value is above zero;
            // otherwise the placeholder stays as an HTML comment and does not show.
            if (hasFlag(FLAG_MAIL_HEIGHT) && getHeight() > 0)
            	html = html.replaceAll(regExStart + "SIZE" + regExEnd, String.valueOf(getHeightStr()));
            if (hasFlag(FLAG_MAIL_WEIGHT) && getWeight() > 0)
            	html = html.replaceAll(regExStart + "WEIGHT" + regExEnd, String.valueOf(getWeightStr()));
            // Text depends only on its mail bit, not on being non-empty.
            if (hasFlag(FLAG_MAIL_TEXT))
            	html = html.replaceAll(regExStart + "TEXT" + regExEnd, Matcher.quoteReplacement(getText()));
			
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream it wraps.
            if (fileIn != null)
                try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }

        return html;
    }

	public boolean hasPhoto() {
		return _photoPath != null && _photoPath.length() != 0;
	}

	/**
	 * Stream layout is the bytes ESM, version int 1, then date millis, height, weight, subject,
	 * photo path (null written as empty), text and flags; read must follow this order.
	 */
	public void write(OutputStream out){
		try {
			ObjectOutputStream oout = null;
			oout = new ObjectOutputStream(out);
			// writeBytes writes one byte per char, so the marker takes exactly the three bytes
			// read expects.
			oout.writeBytes("ESM");
			oout.writeInt(1);
			oout.writeLong(_date.getTime());
			oout.writeInt(_height);
			oout.writeInt(_weight);
			oout.writeUTF(_subject);
			oout.writeUTF(_photoPath != null ? _photoPath : "");
			oout.writeUTF(_text);
			oout.writeLong(_flags);

			oout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects the header that ObjectOutputStream writes in write; the marker is read but not
	 * compared, and on an IOException the fields already read keep their new values.
	 */
	public void read(InputStream in){
		try {
			ObjectInputStream oin = null;
			
			Log.d(TAG, "bytesAvail: " + String.valueOf(in.available()));
			
			oin = new ObjectInputStream(in);
			final byte[] marker = { 0, 0, 0 };
			oin.read(marker, 0, 3);
			// format version, not evaluated
			oin.readInt();
			_date    = new Date(oin.readLong());
			_height  = oin.readInt();
			_weight  = oin.readInt();
			_subject = oin.readUTF();
			_photoPath = oin.readUTF();
			_text      = oin.readUTF();
			_flags     = oin.readLong();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Orders oldest first, the same as MilestoneDateComparator; the back comparator swaps its
	 * operands to put the newest first.
	 */
	public int compareTo(Milestone another) {
		return _date.compareTo(another._date);
	}
	
	public static MilestoneDateComparator newDateComparator() {
		return new MilestoneDateComparator();
	}

	public static MilestoneDateBackComparator newDateBackComparator() {
		return new MilestoneDateBackComparator();
	}
	
	public static class MilestoneDateComparator implements Comparator<Milestone> {
		public int compare(Milestone obj1, Milestone obj2) {
			return obj1.getDate().compareTo(obj2.getDate());
		}
	}
	
	public static class MilestoneDateBackComparator implements Comparator<Milestone> {
		public int compare(Milestone obj1, Milestone obj2) {
			return obj2.getDate().compareTo(obj1.getDate());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Order is date, height, weight, subject, text, photo path, flags, which the Parcel
		// constructor reads in the same sequence.
		out.writeLong(_date.getTime());
		out.writeInt(_height);          
		out.writeInt(_weight);   
		out.writeString(_subject);       
		out.writeString(_text);       
		out.writeString(_photoPath);     
		out.writeLong(_flags);     
	}
	
	public static final Parcelable.Creator<Milestone> CREATOR
	= new Parcelable.Creator<Milestone>() {
		public Milestone createFromParcel(final Parcel in) {
			return new Milestone(in);
		}

		public Milestone[] newArray(int size) {
			return new Milestone[size];
		}
	};


}
