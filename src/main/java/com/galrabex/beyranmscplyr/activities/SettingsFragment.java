/*
 * Builds the settings screen from an XML preference resource and reacts to it in two ways: click
 * listeners on the about, our-apps and download-folder entries, and a shared-preference change
 * listener that is active only between onResume and onPause. The about and our-apps entries both
 * open BasicLayoutsActivty, passing a layout resource and a title in the layout and activity_title
 * extras. Choosing a download folder runs a folder chooser, a write test, a saved preference, and
 * a file import announced on the EventBus. Any preference change ends by reloading AppConfig.
 */
package com.galrabex.beyranmscplyr.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.ooklkactivities.MyApplication;
import com.galrabex.beyranmscplyr.others.AppUtils;
import com.galrabex.beyranmscplyr.others.DatabaseHelper;
import com.galrabex.beyranmscplyr.others.DownloadEvent;
import com.galrabex.beyranmscplyr.others.FolderChooserConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // Load the Preferences from the XML file
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null when the key is absent from the XML, and setting the
        // listener would then throw, so these keys must match R.xml.preferences.
        Preference aboutButton = findPreference("about");

        aboutButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(getActivity(), BasicLayoutsActivty.class);
                intent.putExtra("layout", R.layout.content_about);
                intent.putExtra("activity_title", getActivity().getString(R.string.preference_text_about));
                startActivity(intent);

                return true;
            }

        });

        Preference ourAppsButton = findPreference("our_apps");

        ourAppsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(getActivity(), BasicLayoutsActivty.class);
                intent.putExtra("layout", R.layout.fragment_our_apps);
                intent.putExtra("activity_title", getString(R.string.text_our_apps));
                startActivity(intent);

                return true;
            }

        });

        final Preference downloadFolderButton = findPreference("download_folder");

        // The summary shows the current download folder, which is also the chooser's starting
        // path, and is refreshed after a successful pick.
        downloadFolderButton.setSummary(AppConfig.getDownloadFolder());

        downloadFolderButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                final com.b.a.FolderChooser.Builder builder = new com.b.a.FolderChooser.Builder()
                        .withActivity(getActivity())
                        .withFragmentManager(getActivity().getFragmentManager())
                        .withMemoryBar(true)
                        .allowCustomPath(true)
                        .setType("dir").allowAddFolder(true).showHidden(false)
                        .skipOverview(true).setDialogTitle(getString(R.string.directory_chooser_title_storage_chooser)).withPredefinedPath(AppConfig.getDownloadFolder()).withContent(FolderChooserConfig.getChooserOption());

                final com.b.a.FolderChooser folderChooser = builder.build();

                folderChooser.show();

                folderChooser.setOnSelectListener(new com.b.a.FolderChooser.OnSelectListener()
                {
                    @Override
                    public void onSelect(String folder)
                    {
                        MyApplication.getInstance().trackEvent("Settings", "SettingDefaultDownloadFolder", "ChangeDefaultDownloadFolder");

                        // write a test file to check that the folder is writable
                        File tmpFile = new File(folder + File.separator + "test_file.txt");

                        try
                        {
                            byte[] data = new byte[]{};

                            // With append false this creates the file or truncates an existing
                            // one. When the folder cannot be written it throws and jumps to the
                            // outer catch before the preference is saved.
                            FileOutputStream fileOutputStream = new FileOutputStream(tmpFile, false);

                            fileOutputStream.write(data, 0, 0);

                            fileOutputStream.close();

                            // commit writes synchronously, so the new folder is stored before the
                            // summary changes and the import runs.
                            AppUtils.getPreferencesEditor(getActivity()).putString("default_download_folder", folder).commit();

                            downloadFolderButton.setSummary(folder);

                            tmpFile.delete();

                            // Import errors are caught separately, so a failed import only logs
                            // and the folder choice stays saved. On success, the files_imported
                            // event is posted with a null first argument.
                            try
                            {
                                DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());

                                FileDataSource fileDataSource = new FileDataSource();

                                // The folder comes from AppConfig rather than the local variable,
                                // so the import uses whatever folder AppConfig reports at this
                                // point.
                                fileDataSource.importFiles(db, AppConfig.getDownloadFolder());

                                EventBus.getDefault().post(new DownloadEvent(null, "files_imported"));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();

                            Toast.makeText(getContext(), "Permission Error! Folder could not selected.", Toast.LENGTH_LONG).show();

                            if (tmpFile.exists())
                            {
                                tmpFile.delete();
                            }
                        }
                    }
                });

                return true;
            }

        });

        //get locale
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        ListPreference preferenceLocale = (ListPreference) findPreference("locale");

        prefs.getString("locale", Locale.getDefault().getDisplayLanguage());

        Configuration config = getResources().getConfiguration();

        // The summary comes from the locale of the current resources configuration, not from the
        // stored value, so it shows the language actually in use.
        preferenceLocale.setSummary(config.locale.getDisplayName());
    }

    /**
     * For the locale key, this applies the chosen language to the application context and
     * refreshes the summary. For example, a display name of English gives the tracked label
     * SettingLanguage__English. Every key, locale or not, then reloads AppConfig.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {

        //Set language
        if (key.equals("locale"))
        {
            ListPreference preferenceLocale = (ListPreference) findPreference(key);

            // With no stored locale value, the display language of the default locale is used.
            String language = sharedPreferences.getString(key, Locale.getDefault().getDisplayLanguage());

            AppUtils.setAppLanguage(MyApplication.getInstance().getApplicationContext(), language);

            Configuration config = getResources().getConfiguration();

            preferenceLocale.setSummary(config.locale.getDisplayName());

            Toast.makeText(getContext(), "Language changed. It will affect after reopen the app", Toast.LENGTH_LONG).show();

            MyApplication.getInstance().trackEvent("Settings", "SettingLanguage", "SettingLanguage__" + config.locale.getDisplayName());
        }

        AppConfig.loadSettings(getActivity().getApplicationContext());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registering after super here, and unregistering before super in onPause, pairs each
        // registration with one removal.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }
}
