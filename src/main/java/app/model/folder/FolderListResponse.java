/*
 * Response wrapper for a folder list: a status, a message and the folders, filled by Gson from the
 * "status", "message" and "folders" keys. It is parceled with the same field order in both
 * directions.
 */
package app.model.folder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FolderListResponse implements Serializable, Parcelable {

    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("folders")
    @Expose
    public List<Folder> folders = null;
    public final static long serialVersionUID = 1800935072828221075L;

    public FolderListResponse(Parcel in) {
        this.status = (String) in.readValue(String.class.getClassLoader());
        this.message = (String) in.readValue(String.class.getClassLoader());
        // readList adds into an existing list, so a fresh list is made first. After unparceling,
        // folders is therefore a list rather than null.
        this.folders = new ArrayList<>();
        // Each element is rebuilt with Folder's class loader, so it comes back as a Folder.
        in.readList(this.folders, (Folder.class.getClassLoader()));
    }

    public static final Creator<FolderListResponse> CREATOR = new Creator<FolderListResponse>() {
        @Override
        public FolderListResponse createFromParcel(Parcel in) {
            return new FolderListResponse(in);
        }

        @Override
        public FolderListResponse[] newArray(int size) {
            return new FolderListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
        dest.writeValue(message);
        // Must stay third, after status and message, to match the read order in the Parcel
        // constructor.
        dest.writeList(folders);
    }
    /**
     * No args constructor for use in serialization
     */
    public FolderListResponse() {
    }

}
