package com.galrabex.beyranmscplyr.others;

import com.b.a.FolderChooser;

/**
 * Labels the folder chooser's buttons, which SettingsFragment opens to pick the download folder.
 */
public class FolderChooserConfig {

    public static FolderChooser.Content getChooserOption() {
        FolderChooser.Content content = new FolderChooser.Content();
        content.setSelectLabel("Select");
        content.setCancelLabel("Cancel");
        return content;
    }
}
