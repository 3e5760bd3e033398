/*
 * Holds one row of the app_setting table. A null id marks a setting not yet stored, and getValue
 * falls back to the given default when the value is null or empty.
 */
package com.galrabex.beyranmscplyr.item_models;

public class AppSetting {
    public Integer id;
    public String key;
    public String value;
    public Long insertDate;
    public Long updateDate;

    public boolean isNew() {
        return this.id == null;
    }

    public String getValue(String defaultValue) {
        return this.getValueOrDefault(defaultValue);
    }

    public String getValueOrDefault(String defaultValue) {

        if (this.value != null && !this.value.isEmpty()) {
            return this.value;
        }

        return defaultValue;
    }
}
