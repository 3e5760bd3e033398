/*
 * Lists downloaded songs in a RecyclerView, mixing song rows with native ad rows wherever the item
 * list holds null. Song rows show title, artist and duration, swap the play and pause buttons by
 * the item's selected flag, and mark multi-selection through the selectedItems map keyed by
 * position. Taps and long taps go to the OnItemActionListener. The play button runs through the
 * host activity's ad and overlay-permission checks into MusicPlayerService, and the options menu
 * opens the folder, sets a ringtone, shares or deletes. The host activity must be a
 * MainMainMainActivity, since play handling casts to it.
 */
package com.galrabex.beyranmscplyr.others;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.item_models.Mp3DownloadItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MusicDownloadedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns TYPE_FACEBOOK_AD for a null slot and
     * TYPE_MUSIC_ITEM otherwise.
     */
    private static final int TYPE_MUSIC_ITEM = 1;
    private static final int TYPE_FACEBOOK_AD = 2;
    Activity activity;
    Context context;
    private List<Mp3DownloadItem> items;
    OnItemActionListener listener;
    /**
     * Positions marked in multi-selection; only true entries are stored, and toggleSelection
     * deletes an entry instead of writing false.
     */
    SparseBooleanArray selectedItems;
    DatabaseHelper dbHelper;

    public MusicDownloadedItemAdapter(Activity activity, List<Mp3DownloadItem> items, OnItemActionListener listener) {
        this.activity = activity;
        // The application context serves toasts, menus and starting activities, so those intents
        // need FLAG_ACTIVITY_NEW_TASK. The activity is kept for dialogs, ads and the casts to
        // MainMainMainActivity.
        this.context = activity.getApplicationContext();
        this.items = items;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
        dbHelper = new DatabaseHelper(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int iViewType) {


        RecyclerView.ViewHolder holder = null;
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        // Any view type other than TYPE_MUSIC_ITEM gets an ad row, so an unknown code also yields
        // an ad holder.
        if (iViewType != TYPE_MUSIC_ITEM){
            View view = vi.inflate(R.layout.list_item_facebook_native_ad, parent, false);
            holder = new FacebookNativeAdViewHolder(view);
            return  holder;
        }
        else {
            View itemView = vi.inflate(R.layout.list_item_mp3_downloaded_item, parent, false);
            holder = new MyViewHolder(itemView);
            return  holder;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Ad holders need no binding here; they load and fill their own ad when created.
        if (viewHolder instanceof MyViewHolder){
            final MyViewHolder holder = (MyViewHolder) viewHolder;
            final Mp3DownloadItem item = items.get(position);
            // An item whose selected flag is set shows the pause button in place of play.
            if (item.selected){
                holder.imageButtonPlayMusic.setVisibility(View.GONE);
                holder.imageButtonPauseMusic.setVisibility(View.VISIBLE);
            }
            else {
                holder.imageButtonPlayMusic.setVisibility(View.VISIBLE);
                holder.imageButtonPauseMusic.setVisibility(View.GONE);

            }
            holder.txtViewMusicName.setText(item.title);
            holder.txtViewArtistFullName.setText(item.artist);
            holder.txtViewDuration.setText(item.durationText);
            // Activated reflects multi-selection, which is separate from the selected flag that
            // swaps the play and pause buttons.
            holder.linearLayoutDownloadedItemContainer.setActivated(selectedItems.get(position, false));




            applySelectionState(holder, item, position);

            // Each bind replaces the previous listeners, so a recycled holder acts on the row it
            // now shows.
            holder.imageButtonOpenOptionsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsMenu(holder.imageButtonOpenOptionsMenu, position);
                }
            });
            holder.linearLayoutDownloadedItemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(position);
                    // Returning true consumes the long tap, so the container's click listener does
                    // not also fire.
                    return true;
                }
            });
            holder.linearLayoutDownloadedItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

            holder.imageButtonPlayMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every play tap counts toward the click total before the activity is asked to
                    // show an interstitial, and playback is requested right after, whatever the ad
                    // does.
                    AppConfig.clickCount++;
                        ((MainMainMainActivity)activity).showInterstitialAd(true);

                    //play music
                    playItem(item);
                }
            });
        }

    }

    private void playItem(Mp3DownloadItem item) {
        // Without overlay permission, only the permission dialog is shown and nothing plays; the
        // user must tap play again after granting it.
        if (!((MainMainMainActivity)activity).hasOverlayPermission()){

                ((MainMainMainActivity)activity).showOverlayPermissionDialog();
        }else {

                try {
                    // The service is seeded once, with a snapshot of the whole current list as its
                    // playlist; later taps only send the chosen item to the running service.
                    if (!MusicPlayerService.isRunning) {
                        MusicPlayerService.startWithPlaylist(context, items.toArray(new Mp3DownloadItem[items.size()]));
                    }
                    MusicPlayerService.play(context, item);
                }catch (Exception e){
                    // Any failure to start or play is printed and dropped, leaving the UI
                    // unchanged.
                    e.printStackTrace();
                }
        }

    }

    private void applySelectionState(MyViewHolder holder, Mp3DownloadItem item, int position) {
        if (selectedItems.get(position, false)) {
        }
    }

    public static boolean isAdPosition(int position) {
        return false;
    }

    /**
     * Flips one position in the selection map and rebinds only that row so its activated state
     * updates.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        }
        else {
            selectedItems.put(position, true);
        }

        notifyItemChanged(position);
    }

    /**
     * Marks every index of the list, null ad slots included, then rebinds all rows, since many may
     * change at once.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++){
            if (!selectedItems.get(i, false)) {
                        selectedItems.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a popup of row actions anchored to the row's menu button; each action reads items at
     * the position captured when the row was bound.
     */
    private void showOptionsMenu(View view, final int position) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.menu_downloaded_mp3_item);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.actionOpenFinder:
                        // Opens the whole download folder, not the song file, through a chooser
                        // titled with the folder name.
                        File fileToOpen = new File(AppConfig.getDownloadFolder());
                        Intent currentFileIntent = new Intent(Intent.ACTION_VIEW);
                        currentFileIntent.setDataAndType(Uri.fromFile(fileToOpen), "*/*");
                        Intent intent = Intent.createChooser(currentFileIntent, AppConfig.downloadFolderName);
                        // Required because context is the application context, which has no task
                        // of its own to start an activity in.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;

                    case R.id.actionMakeRingtone:
                        /**
                         * Add mp3 file as ringtone for phone
                         */
                        try {
                            Mp3DownloadItem currentDownloadedFile = items.get(position);
                            File ringtoneFile = new File(currentDownloadedFile.downloadRecord.filePath);
                            JSONObject extraDataJsonObj = currentDownloadedFile.downloadRecord.parseExtras();
                            ContentValues values = new ContentValues();
                            // From API 29 the media store takes no file path; the bytes are
                            // copied into the new item after the insert.
                            if (Build.VERSION.SDK_INT < 29)
                                values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                            // Title and artist come from the record's JSON extras, falling back to
                            // the file name and the word artist. Duration defaults to 230 when
                            // there is no duration key.
                            values.put(MediaStore.MediaColumns.TITLE, extraDataJsonObj.optString("music_name", currentDownloadedFile.downloadRecord.fileName));
                            values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
                            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(ringtoneFile.getName()));
                            values.put(MediaStore.Audio.Media.ARTIST, extraDataJsonObj.optString("artist_full_name", "artist"));
                            values.put(MediaStore.Audio.Media.DURATION, extraDataJsonObj.optInt("duration", 230));
                            // Flags the entry as a ringtone only, so it does not show as a
                            // notification, alarm or music track.
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                            //Insert it into the database
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                            // The insert creates the media entry; on API 29 and above it starts
                            // empty, which is why the bytes are copied into newUri below.
                            Uri newUri = context.getContentResolver().insert(uri, values);
                            if (Build.VERSION.SDK_INT >= 29) {
                                InputStream in = new FileInputStream(ringtoneFile);
                                OutputStream out = context.getContentResolver().openOutputStream(newUri);
                                byte[] buffer = new byte[AppConfig.bufferSize];
                                int count;
                                // Copies in chunks of AppConfig.bufferSize until read returns -1
                                // at the end of the file.
                                while ((count = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, count);
                                }
                                in.close();
                                out.close();
                            }
                            // Making the new entry the default ringtone needs the system
                            // write-settings permission; a refusal throws and ends in the Error
                            // toast.
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                            Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                        }


                        break;
                    case R.id.actionShare:
                        shareItem(position);
                        break;
                    case R.id.actionDelete:

                        // Only the positive button acts. No reuses this listener but falls through
                        // the switch, so the dialog just closes.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        //remove item from current list
                                        deleteItem(position, items.get(position));
                                        // The removal is announced first, then rows from position
                                        // onward are rebound so their captured positions match the
                                        // shortened list.
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, items.size());
                                        Toast.makeText(context, R.string.text_deleted, Toast.LENGTH_SHORT).show();
                                        break;

                                }
                            }
                        };

                        // The dialog is built on the activity, wrapped in the app dialog theme,
                        // because a dialog needs an activity window rather than the application
                        // context.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppDialogTheme));
                        dialogBuilder.setMessage(context.getString(R.string.text_are_you_sure_))
                                .setPositiveButton(context.getString(R.string.word_yes), dialogClickListener)
                                .setNegativeButton(context.getString(R.string.word_no), dialogClickListener)
                                .show();

                        break;
                }
                // Returning false reports the menu click as not consumed; every action has already
                // run by then.
                return false;
            }
        });

        popup.show();
    }

    /**
     * Deletes the database row by downloadItem.recordId, then the file if it exists, and finally
     * removes the position from the list. A null item, such as an ad row, is only removed from the
     * list.
     */
    public void deleteItem(int position, Mp3DownloadItem downloadItem){

        // A non-null item needs both recordId and downloadRecord set: the row is deleted by
        // recordId, and the file path comes from downloadRecord.
        if (downloadItem != null){
            //delete it from db
            new FileDataSource().deleteById(dbHelper, downloadItem.recordId);
            File file = new File(downloadItem.downloadRecord.filePath);
            if (file.exists()){
                file.delete();
            }
        }
        // The list entry is removed last and in every case; the caller must still notify the
        // adapter of the removal.
        items.remove(position);

    }

    /**
     * The file goes out as a content URI of the app's FileProvider, which the receiving app may
     * read. When the file is missing, only a toast is shown.
     */
    public void shareItem(int position) {
        Mp3DownloadItem item = items.get(position);
        File file = new File(item.downloadRecord.filePath);
        if (file.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            // The authority is the package name plus .fileprovider, which must match the provider
            // declared for the app, or getUriForFile throws.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
            shareIntent = Intent.createChooser(shareIntent, context.getString(R.string.text_share_music));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        }
        else {
            Toast.makeText(context, context.getString(R.string.text_file_could_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does not notify the adapter, so rows keep their activated look until the caller refreshes
     * them.
     */
    public void clearSelection() {
        selectedItems.clear();
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect what the rows show on
     * the next bind.
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }





    /**
     * Views of one downloaded-song row, bound by field annotation in the constructor.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.txtViewMusicName)
        public TextView txtViewMusicName;
        @BindView(R.id.txtViewArtistFullName)
        public TextView txtViewArtistFullName;
        @BindView(R.id.txtViewDuration)
        public TextView txtViewDuration;
        @BindView(R.id.imageButtonOpenOptionsMenu)
        public ImageButton imageButtonOpenOptionsMenu;
        @BindView(R.id.imageButtonPauseMusic)
        public ImageButton imageButtonPauseMusic;
        @BindView(R.id.linearLayoutDownloadedItemContainer)
        public LinearLayout linearLayoutDownloadedItemContainer;
        @BindView(R.id.imageButtonPlayMusic)
        public ImageButton imageButtonPlayMusic;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Ad row holder that requests its own native ad as soon as it is created. Each new ad holder
     * makes one load request and fills its views when that ad arrives.
     */
    public class FacebookNativeAdViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.linearLayoutContainerNativeAd)
        public LinearLayout nativeAdContainer;
        private NativeAd nativeAd;

        public FacebookNativeAdViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);


            nativeAd = new NativeAd(activity, context.getString(R.string.facebook_native));
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded: fill in the ad views

                    ImageView nativeAdIcon = view.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = view.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = view.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
                    // The AdChoices view is added once per loaded ad, into its container.
                    AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Media and the bottom container are hidden, leaving a compact row of icon,
                    // title, social context, body and the action button.
                    nativeAdMedia.setVisibility(View.GONE);
                    LinearLayout nativeAdBottomContainer = view.findViewById(R.id.native_ad_botom_container);
                    nativeAdBottomContainer.setVisibility(View.GONE);
                    // Register the title and call-to-action button for clicks
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Only the title and the action button are clickable, while the whole
                    // container is registered with the ad.
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                // A failed load is ignored, so the row keeps its unfilled layout.
                @Override
                public void onError(Ad ad, AdError adError) {

                    // Ad failed to load
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            nativeAd.loadAd();
        }
    }



    /**
     * Receives taps and long taps on a song row's container, by the adapter position captured at
     * bind time.
     */
    public interface OnItemActionListener{
        public void onItemClick(int position);
        public void onItemLongClick(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes an ad row; for example, a list of song, null, song shows an ad in
        // second place.
        boolean isAdSlot = items.get(position) == null;
        return  isAdSlot ? TYPE_FACEBOOK_AD : TYPE_MUSIC_ITEM;
    }
}
