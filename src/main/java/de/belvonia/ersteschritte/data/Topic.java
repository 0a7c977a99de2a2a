/*
 * Holds one topic entry (id, title, icon name, link page) and lets it travel between Android
 * components as a Parcelable. The constructors that take values route the icon through setIcon,
 * which replaces a blank name or one with no matching drawable by a known fallback. The Parcel
 * constructor reads the four fields in the same order writeToParcel writes them, and it assigns
 * the icon directly without that check.
 */
package de.belvonia.ersteschritte.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.belvonia.ersteschritte.ErsteSchritteApp;

public class Topic implements Parcelable {

    private int _id;
    private String _title;
    private String _icon;
    private int _linkPage;

    public Topic(int id, String title) {
        // A link page of -1 is what both shorter constructors pass when no page is given.
        this(id, title, null, -1);
    }

    public Topic(int id, String title, String icon) {
        this(id, title, icon, -1);
    }

    public Topic(int id, String title, String icon, int linkPage) {
        _id = id;
        _title = title;
        // Goes through the setter rather than the field so that the icon is normalised to an
        // existing drawable name.
        setIcon(icon);
        _linkPage = linkPage;
    }

    /**
     * The read order must stay identical to writeToParcel, or the fields get shifted values.
     */
    public Topic(Parcel in) {
        _id = in.readInt();
        _title = in.readString();
        _icon = in.readString();
        _linkPage = in.readInt();
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getIcon() {
        return _icon;
    }

    public void setIcon(String icon) {
        // A null icon falls back to "ic_topic_default" before the drawable lookup.
        _icon = (icon != null && icon != "") ? icon : "ic_topic_default";
        // check if drawable exists
        int id = ErsteSchritteApp.getInstance().getResources().getIdentifier(_icon, "drawable", ErsteSchritteApp.getInstance().getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists in the app package, so only
        // unknown names reach the fallbacks below.
        if (id == 0) {
            // try (fix) to set right icon
            if (_icon.contains("icon_gesundheit")) {
                _icon = "ic_gesundheit";
            } else if (_icon.contains("icon_Rechte")) {
                _icon = "ic_rechte";
            } else if (_icon.contains("icon_alltag")) {
                _icon = "ic_alltag";
            } else {
                _icon = "ic_topic_default";
            }
        }
    }

    public int getLinkPage() {
        return _linkPage;
    }

    public void setLinkPage(int linkPage) {
        _linkPage = linkPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must mirror the read order in Topic(Parcel).
        out.writeInt(_id);
        out.writeString(_title);
        out.writeString(_icon);
        out.writeInt(_linkPage);
    }
}
