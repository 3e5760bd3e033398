/*
 * Plain holder for one download row, whose extra data is stored as JSON text. parseExtras turns
 * that text into a JSONObject; if parsing throws, it logs the error and returns an empty object,
 * so callers never get null.
 */
package com.galrabex.beyranmscplyr.item_models;

import org.json.JSONObject;

public class DownloadRecord {
    public int id;
    public String guid;
    public String filePath;
    public String localPath;
    public String fileName;
    public Integer sourceId;
    public Integer statusId;
    public Integer typeId;
    public long insertDate;
    public long updateDate;
    public String extraJson;

    public JSONObject parseExtras() {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(this.extraJson);
        } catch (Exception e) {
            e.printStackTrace();

            jsonObject = new JSONObject();
        }

        return jsonObject;
    }
}
