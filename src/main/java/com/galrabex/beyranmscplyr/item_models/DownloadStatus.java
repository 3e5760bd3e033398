/*
 * Fixed list of download states, each enum constant wrapping one shared DownloadStatus with an id
 * and a display name. The ids run from 1 to 4 while ordinal() runs from 0 to 3, so the two are not
 * interchangeable.
 */
package com.galrabex.beyranmscplyr.item_models;

public class DownloadStatus {
    public int id;
    public String name;

    public DownloadStatus(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public enum Status {
        DOWNLOADING(new DownloadStatus(1, "Downloading")), DOWNLOADED(new DownloadStatus(2, "Downloaded")), DOWNLOAD_PAUSED(new DownloadStatus(3, "Download Paused")), DOWNLOAD_FAILED(new DownloadStatus(4, "Download Failed"));

        private DownloadStatus statusInfo;

        Status(DownloadStatus statusInfo) {
            this.statusInfo = statusInfo;
        }

        public DownloadStatus getStatusInfo() {
            return this.statusInfo;
        }
    }
}
