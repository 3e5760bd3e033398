// Stand-in for the folder chooser library: a dialog listing the folders under its start path that hands the
// picked path to its listener.
package com.b.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class FolderChooser {
    private final Activity activity;
    private final String dialogTitle;
    private final File startFolder;
    private final boolean showHidden;
    private final Content content;
    private OnSelectListener listener;

    private FolderChooser(Builder builder) {
        this.activity = builder.activity;
        this.dialogTitle = builder.dialogTitle;
        this.startFolder = builder.predefinedPath != null ? new File(builder.predefinedPath)
                : Environment.getExternalStorageDirectory();
        this.showHidden = builder.showHidden;
        this.content = builder.content != null ? builder.content : new Content();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** Opens the dialog: a tap on a folder picks it, the select button picks the start folder. */
    public void show() {
        final File[] folders = subFolders();
        String[] names = new String[folders.length];
        for (int i = 0; i < folders.length; i++) {
            names[i] = folders[i].getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap picks the folder right away instead of opening it, so only folders
                        // directly under the start folder can be chosen; the library's chooser
                        // moves into the tapped folder instead.
                        dialog.dismiss();
                        select(folders[which]);
                    }
                })
                .setPositiveButton(content.selectLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(startFolder);
                    }
                })
                .setNegativeButton(content.cancelLabel, null)
                .show();
    }

    private void select(File folder) {
        if (listener != null) {
            listener.onSelect(folder.getAbsolutePath());
        }
    }

    private File[] subFolders() {
        File[] folders = startFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && (showHidden || !file.getName().startsWith("."));
            }
        });
        if (folders == null) {
            return new File[0];
        }
        Arrays.sort(folders, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return folders;
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    public static class Content {
        public String selectLabel = "Select";
        public String cancelLabel = "Cancel";

        public void setSelectLabel(String selectLabel) {
            this.selectLabel = selectLabel;
        }

        public void setCancelLabel(String cancelLabel) {
            this.cancelLabel = cancelLabel;
        }
    }

    public static class Builder {
        private Activity activity;
        /**
         * fragmentManager, memoryBar, customPath, type, addFolder and skipOverview are stored but
         * never read in this stub, so the dialog has no memory bar, no new-folder or custom-path
         * option and no storage overview.
         */
        private FragmentManager fragmentManager;
        private boolean memoryBar;
        private boolean customPath;
        private String type;
        private boolean addFolder;
        private boolean showHidden;
        private boolean skipOverview;
        private String dialogTitle;
        private String predefinedPath;
        private Content content;

        public Builder() {
        }

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder withMemoryBar(boolean memoryBar) {
            this.memoryBar = memoryBar;
            return this;
        }

        public Builder allowCustomPath(boolean customPath) {
            this.customPath = customPath;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder allowAddFolder(boolean addFolder) {
            this.addFolder = addFolder;
            return this;
        }

        public Builder showHidden(boolean showHidden) {
            this.showHidden = showHidden;
            return this;
        }

        public Builder skipOverview(boolean skipOverview) {
            this.skipOverview = skipOverview;
            return this;
        }

        public Builder setDialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        public Builder withPredefinedPath(String predefinedPath) {
            this.predefinedPath = predefinedPath;
            return this;
        }

        public Builder withContent(Content content) {
            this.content = content;
            return this;
        }

        public FolderChooser build() {
            return new FolderChooser(this);
        }
    }
}
