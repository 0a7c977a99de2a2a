/*
 * Carries one piece of HTML content with its id, headline and URL between Android components as a
 * Parcelable.
 */
package de.belvonia.ersteschritte.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HtmlContent  implements Parcelable {

	private int _id;
	private String _html;
	private String _headline;
	private String _url;
	
	/**
	 * Headline and URL start out as empty strings.
	 */
	public HtmlContent(int id, String html){
		this(id,html,null,null);
	}
	
	/**
	 * Null html, headline or url become empty strings here; the setters store their values as
	 * given.
	 */
	public HtmlContent(int id, String html, String headline, String url){
		_id = id;
		_html = html == null ? "" : html;
		_headline = headline == null ? "" : headline;
		_url = url == null ? "" : url;
	}
	
	
	
	/**
	 * Reads in writeToParcel's order of id, html, headline, url; changing one order without the
	 * other would mix up the fields.
	 */
	public HtmlContent(Parcel in) {
		_id       = in.readInt();
		_html     = in.readString();
		_headline = in.readString();
		_url      = in.readString();
	}


	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getHtml() {
		return _html;
	}

	public void setHtml(String html) {
		this._html = html;
	}
	
	public String getHeadline() {
		return _headline;
	}

	public void setHeadline(String headline) {
		this._headline = headline;
	}
	
	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		this._url = url;
	}

	public int describeContents() {
		return 0;
	}

	
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(_id);
		out.writeString(_html);
		out.writeString(_headline);
		out.writeString(_url);
	}
	
	public static final Parcelable.Creator<HtmlContent> CREATOR
	= new Parcelable.Creator<HtmlContent>() {
		public HtmlContent createFromParcel(Parcel in) {
			return new HtmlContent(in);
		}

		public HtmlContent[] newArray(int size) {
			return new HtmlContent[size];
		}
	};

}
