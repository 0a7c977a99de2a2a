/*
 * Holds one baby's profile (id, name, birthday, gender and a notification switch) and moves it
 * between components in two ways: as an Android Parcel, and as a binary stream through write and
 * read, which must keep the same field order. getSettings ties each baby to its own private
 * SharedPreferences file keyed by the id, where other code keeps per-baby state.
 */
package de.belvonia.ersteschritte.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Baby extends Object implements Parcelable {
	private final static String TAG = Baby.class.getSimpleName();
	
	/**
	 * Boxed, so it starts out null, but every constructor assigns it before write or writeToParcel
	 * unbox it.
	 */
	private Integer _id = null;
	private String _name = null;
	private Date _bday = null;
	private boolean _female = true;
	private boolean _notification_enabled = false;
	
	/**
	 * Reads the fields in the exact order writeToParcel writes them; any gender int above zero
	 * means female.
	 */
	public Baby(Parcel in){
		super();
		_id   = in.readInt();
		_name = in.readString();             
		_bday = new Date(in.readLong());       
		int gender = in.readInt();          
		_female = gender > 0;
	}
	
	
	@SuppressWarnings("deprecation")
	public Baby(String name, Date bday, boolean isFemale){
		super();
		_name = name;
		_bday = bday;
		_female = isFemale;
		// The id comes from the current time in milliseconds; intValue keeps only the low 32 bits
		// of that long.
		_id = new Long(System.currentTimeMillis()).intValue();
	}
	
	public Baby(){
		// A fresh baby gets an empty name, the current time as birthday and male gender.
		this("",Calendar.getInstance().getTime(), false);
	}

	public Integer get_id() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Date getBirthday() {
		return _bday;
	}
	
	public String getBirthdayString() {
		// Uses the default locale's medium date style.
		final DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
		return df.format(_bday);
	}
	
	public String getBirthdayString(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);  
		return sdf.format(_bday);
	}

	public void setBirthday(Date bday) {
		_bday = bday;
	}

	/**
	 * When the birthday is a plain Date and not a subclass, it is changed in place, so a caller
	 * still holding the object from getBirthday sees the new time; otherwise a new Date replaces
	 * it.
	 */
	public void setBirthday(long bday) {
		if (_bday != null && _bday.getClass() == Date.class)
			_bday.setTime(bday);
		else	
			_bday = new Date(bday);
	}
	
	public void setBirthday(String bday) {
		// Parses with the default locale's default date style; if parsing fails the stack trace is
		// printed and the old birthday stays.
		final DateFormat df = SimpleDateFormat.getDateInstance();
		try {
			_bday = df.parse(bday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public boolean isFemale() {
		return _female;
	}

	public void setFemale(boolean value) {
		_female = value;
	}

	/**
	 * Writes id, name, birthday millis, gender and notification flag in this order; read expects
	 * exactly the same order, and an IOException is only printed.
	 */
	public void write(OutputStream out){
		try {
			ObjectOutputStream oout = null;
			oout = new ObjectOutputStream(out);
			oout.writeInt(_id);
			oout.writeUTF(_name);
			oout.writeLong(_bday.getTime());
			oout.writeBoolean(_female);
			oout.writeBoolean(_notification_enabled);
			oout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads in write's order; if an IOException occurs midway, the fields already read keep their
	 * new values and the rest keep their old ones.
	 */
	public void read(InputStream in){
		try {
			ObjectInputStream oin = null;
			
			Log.d(TAG, "bytesAvail: " + String.valueOf(in.available()));
			
			oin = new ObjectInputStream(in);
			_id = oin.readInt();
			_name = oin.readUTF();
			_bday = new Date(oin.readLong());
			_female = oin.readBoolean();
			_notification_enabled = oin.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(_id);
		out.writeString(_name);             
		out.writeLong(_bday.getTime());       
		// Gender travels as 1 for female and 0 for male.
		out.writeInt(_female ? 1 : 0);          
	}
	
	public static final Parcelable.Creator<Baby> CREATOR
	= new Parcelable.Creator<Baby>() {
		public Baby createFromParcel(Parcel in) {
			return new Baby(in);
		}

		public Baby[] newArray(int size) {
			return new Baby[size];
		}
	};


	/**
	 * Each id gets its own private preferences file, for example id 42 uses babySettings42.
	 */
	public SharedPreferences getSettings() {
		return ErsteSchritteApp.getInstance().getSharedPreferences("babySettings" + _id, Context.MODE_PRIVATE);
	}


	public boolean isNotification_enabled() {
		return _notification_enabled;
	}


	public void setNotification_enabled(boolean _notification_enabled) {
		this._notification_enabled = _notification_enabled;
	}

}
