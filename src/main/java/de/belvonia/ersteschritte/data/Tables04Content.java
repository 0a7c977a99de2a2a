/*
 * Carries one table entry's id, text, headline and integer link between Android components as a
 * Parcelable.
 */
package de.belvonia.ersteschritte.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Tables04Content  implements Parcelable {
	
	private int _id;
	private String _text;
	private String _headline;
	private int _link;
	
	/**
	 * Null text or headline become empty strings; the link is kept as given.
	 */
	public Tables04Content(int id, String text, String headline, int link){
		_id = id;
		_text = text == null ?"" : text;
		_headline = headline == null ? "" : headline;
		_link = link;
	}

	/**
	 * Reads in the order writeToParcel writes: id, text, headline, link.
	 */
	public Tables04Content(Parcel in) {
		_id       = in.readInt();
		_text     = in.readString();
		_headline = in.readString();
		_link = in.readInt();
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	/**
	 * The HTML accessors read and write _text, the same value the constructor takes as text.
	 */
	public String getHtml() {
		return _text;
	}

	public void setHtml(String html) {
		this._text = html;
	}
	
	public String getHeadline() {
		return _headline;
	}

	public void setHeadline(String headline) {
		this._headline = headline;
	}
	
	public int getLink() {
		return _link;
	}

	public void setLink(int link) {
		this._link = link;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(_id);
		out.writeString(_text);
		out.writeString(_headline);
		out.writeInt(_link);
	}
	
	public static final Parcelable.Creator<Tables04Content> CREATOR
	= new Parcelable.Creator<Tables04Content>() {
		public Tables04Content createFromParcel(Parcel in) {
			return new Tables04Content(in);
		}

		public Tables04Content[] newArray(int size) {
			return new Tables04Content[size];
		}
	};



}
