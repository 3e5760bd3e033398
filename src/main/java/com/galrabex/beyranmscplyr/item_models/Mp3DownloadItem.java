/*
 * Describes one track to download or being downloaded, passed between components as a Parcelable.
 * The Parcel constructor and writeToParcel must handle fields in the same order. id and
 * downloadRecord are not written, so an unparceled copy has id 0 and a null downloadRecord.
 */
package com.galrabex.beyranmscplyr.item_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrabex.beyranmscplyr.others.DateUtils;

public class Mp3DownloadItem implements Parcelable {
    public String guid;
    public String pageUrl = null;
    public String fileUrl = null;
    public String title;
    public String artist;
    public String durationText = "";
    public float progress = 0;
    public int status;
    public int recordId;
    public boolean selected = false;
    public long id = 0;
    public DownloadRecord downloadRecord;


    protected Mp3DownloadItem(Parcel in) {
        guid = in.readString();
        pageUrl = in.readString();
        fileUrl = in.readString();
        title = in.readString();
        artist = in.readString();
        durationText = in.readString();
        progress = in.readFloat();
        status = in.readInt();
        recordId = in.readInt();
        selected = in.readByte() != 0;
    }

    public static final Creator<Mp3DownloadItem> CREATOR = new Creator<Mp3DownloadItem>() {
        @Override
        public Mp3DownloadItem createFromParcel(Parcel in) {
            return new Mp3DownloadItem(in);
        }

        @Override
        public Mp3DownloadItem[] newArray(int size) {
            return new Mp3DownloadItem[size];
        }
    };

    public Mp3DownloadItem() {

    }

    /**
     * Joins artist and title with a dash, passes that through toSafeFileName, and adds the
     * extension from cleanExtension of fileUrl, or mp3 when that is empty. A null artist or title
     * becomes the text null in the name. Every # is then removed, including from the extension.
     */
    public String getFileName() {
        String fileName = DateUtils.toSafeFileName((artist + " - " + title)) + "." + ((DateUtils.cleanExtension(this.fileUrl).isEmpty()) ? "mp3" : DateUtils.cleanExtension(this.fileUrl));

        //remove # from name
        try {
            fileName = fileName.replace("#", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(pageUrl);
        dest.writeString(fileUrl);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(durationText);
        dest.writeFloat(progress);
        dest.writeInt(status);
        dest.writeInt(recordId);
        // selected travels as a byte, 1 for true and 0 for false, matching readByte() != 0 in the
        // Parcel constructor.
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
