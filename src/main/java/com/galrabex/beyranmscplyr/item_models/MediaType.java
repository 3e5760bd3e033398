/*
 * Fixed set of media kinds, each constant wrapping a MediaType with an id and a name. The ids are
 * 1, 2 and 3, then 99 for OTHER, so they do not follow the enum's ordinal.
 */
package com.galrabex.beyranmscplyr.item_models;

public class MediaType {
    public int id;
    public String name;

    public MediaType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public enum Kind {
        IMAGE(new MediaType(1, "Image")),
        VIDEO(new MediaType(2, "Video")),
        MP3(new MediaType(3, "Mp3")),
        OTHER(new MediaType(99, "Other"));

        private MediaType mediaType;

        Kind(MediaType mediaType) {
            this.mediaType = mediaType;
        }

        public MediaType getMediaType() {
            return this.mediaType;
        }
    }
}
