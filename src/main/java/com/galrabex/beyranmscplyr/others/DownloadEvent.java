package com.galrabex.beyranmscplyr.others;

import com.galrabex.beyranmscplyr.item_models.Mp3DownloadItem;

/**
 * Posted on the EventBus for download progress ("start", "progress", "end", "file_delete") and
 * for "files_imported", which carries no item.
 */
public class DownloadEvent {
    public Mp3DownloadItem downloadItem;
    public String action;
    /**
     * The download key for "start", or the removed record's id for "file_delete".
     */
    public String data;
    /**
     * Window position of the tapped download button, for the start animation.
     */
    public int[] position;

    public DownloadEvent(Mp3DownloadItem item, String action) {
        this.downloadItem = item;
        this.action = action;
    }

    public void setKey(String key) {
        this.data = key;
    }

    public void setButtonLocations(int[] locations) {
        this.position = locations;
    }
}
