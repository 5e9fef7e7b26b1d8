/*
 * Folder data model that Gson fills from JSON through the SerializedName keys and that also
 * implements Serializable and Parcelable. It can be handed between Android components either way.
 * The Parcel constructor and writeToParcel must keep the same field order.
 */
package app.model.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Folder implements Serializable , Parcelable {

    public final static long serialVersionUID = -6209802088658267379L;
    @SerializedName("isDraft")
    @Expose
    public Boolean isDraft;
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    /** No args constructor for use in serialization */
    public Folder() {
    }

    /**
     * Reads the five values in the order writeToParcel writes them: isDraft, id, name, createdAt,
     * updatedAt. A change to either method must be mirrored in the other, or values land in the
     * wrong fields.
     */
    public Folder(Parcel in) {
        this.isDraft = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.createdAt = (String) in.readValue(String.class.getClassLoader());
        this.updatedAt = (String) in.readValue(String.class.getClassLoader());
    }

    public Folder(Boolean isDraft, Integer id, String name, String createdAt, String updatedAt) {
        super();
        this.isDraft = isDraft;
        this.id = id;
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the boxed flag, so the result is null when JSON had no "isDraft" key.
     */
    public Boolean getIsDraft() {
        return isDraft;
    }


    /**
     * Android uses this static CREATOR to rebuild Folder objects and arrays from a Parcel.
     */
    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, which lets null fields round-trip through
        // readValue.
        dest.writeValue(isDraft);
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(createdAt);
        dest.writeValue(updatedAt);
    }
}
