/*
 * Shows search results as rows with title, artist, duration and play, pause and download buttons,
 * and shows a native ad row for each null entry in the list. A tap on download or play fetches the
 * result's page, reads the file link from it by the rule of the current search source, stores it
 * in fileUrl and then hands the item either to FileDownloadService or to MusicPlayerService. The
 * source must be set with setDownloadSource before a tap can get past its first toast, since both
 * paths act only for the MP3PN and TUBIDY sources. The result list is the caller's own and is
 * written back in place.
 */
package com.galrabex.beyranmscplyr.others;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.item_models.DownloadRecord;
import com.galrabex.beyranmscplyr.item_models.DownloadStatus;
import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.item_models.Mp3DownloadItem;
import com.galrabex.beyranmscplyr.item_models.SearchSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.greenrobot.eventbus.EventBus;

public class MusicSrchRsltAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list object, not a copy; a null entry marks an ad slot (see getItemViewType),
     * and fetched links are written back into it by index.
     */
    private List<Mp3DownloadItem> items;
    /**
     * Application context, used for toasts, strings, the database helper and starting services.
     */
    Context context;
    /**
     * Used for dialogs and permission requests; it must be a MainMainMainActivity, since both
     * click handlers and playItem cast it to that class.
     */
    Activity activity;
    /**
     * Compared by reference with the MP3PN and TUBIDY sources; while null or any other value,
     * startDownload and playItem stop after their toast.
     */
    SearchSource downloadSource;

    public MusicSrchRsltAdapter(Activity activity, List<Mp3DownloadItem> items) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.items = items;
    }


    /**
     * Returns false for every position; ad rows are found from null entries in getItemViewType
     * instead.
     */
    public static boolean isAdPosition(int position) {
        return false;
    }

    /**
     * Row for a real search result; its six views are filled by ButterKnife.bind from the views of
     * the inflated result layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txtViewMusicName)
        public TextView txtViewMusicName;
        @BindView(R.id.txtViewArtistFullName)
        public TextView txtViewArtistFullName;
        @BindView(R.id.txtViewDuration)
        public TextView txtViewDuration;
        @BindView(R.id.imageButtonDownload)
        public ImageButton imageButtonDownload;
        @BindView(R.id.imageButtonPlayMusic)
        public ImageButton imageButtonPlayMusic;
        @BindView(R.id.imageButtonPauseMusic)
        public ImageButton imageButtonPauseMusic;


        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The value is read when a tap is handled, not at bind time, so a change here applies to the
     * next tap on any row already shown.
     */
    public void setDownloadSource(SearchSource mp3DownloadSource) {
        this.downloadSource = mp3DownloadSource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType: FACEBOOK_AD (2) for a null list entry, CONTENT (1)
        // otherwise. Each new ad holder requests its own ad in its constructor, so one ad loads
        // per created holder, not per bind.
        if (viewType == FACEBOOK_AD) {
            View nativeAdView = layoutInflater.inflate(R.layout.list_item_facebook_native_ad, parent, false);
            viewHolder = new FacebookNativeAdViewHolder(nativeAdView);
        } else {
            View view = layoutInflater.inflate(R.layout.list_item_mp3_search_result_item, parent, false);
            viewHolder = new MyViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows need nothing on bind; their content comes from the ad's load callback.
        if (holder instanceof MyViewHolder) {
            // The bind-time position is kept for the click handlers, which later write the fetched
            // item back to items at this index.
            final int fPosition = position;
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final Mp3DownloadItem downloadItem = items.get(fPosition);

            // selected shows the pause button in place of play; the flag is only read here, so a
            // change shows only after the row is bound again.
            if (downloadItem.selected) {
                myViewHolder.imageButtonPlayMusic.setVisibility(View.GONE);
                myViewHolder.imageButtonPauseMusic.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.imageButtonPlayMusic.setVisibility(View.VISIBLE);
                myViewHolder.imageButtonPauseMusic.setVisibility(View.GONE);
            }

            myViewHolder.txtViewMusicName.setText(downloadItem.title);
            myViewHolder.txtViewArtistFullName.setText(downloadItem.artist);
            myViewHolder.txtViewDuration.setText(downloadItem.durationText);


            myViewHolder.imageButtonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap counts toward AppConfig.clickCount and asks the activity for an
                    // interstitial before any download checks run.
                    AppConfig.clickCount++;
                    ((MainMainMainActivity) activity).showInterstitialAd(true);
                    // This runs before the duplicate check, so even a tap rejected as "Already
                    // downloading" replaces guid with a new id and sets status to
                    // DOWNLOADING.
                    downloadItem.guid = DateUtils.createUniqueId();
                    downloadItem.status = DownloadStatus.Status.DOWNLOADING.getStatusInfo().id;
                    // The button's x and y in the window are passed on to the service as
                    // download_button_locations.
                    int[] locations = new int[2];
                    v.getLocationInWindow(locations);

                    // A file name already in FileDownloadService.activeDownloads stops the tap
                    // with a toast; names are compared with equals, so they must match exactly,
                    // case included.
                    for (int i = 0; i < FileDownloadService.activeDownloads.size(); i++) {
                        final Mp3DownloadItem foundMp3Item = FileDownloadService.activeDownloads.get(i);
                        if (foundMp3Item.getFileName().equals(downloadItem.getFileName())) {
                            Toast.makeText(context, "Already downloading", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // A stored record with the same file name means the file was downloaded
                    // before, so the user is asked before it is fetched again; with no record the
                    // download starts at once.
                    DatabaseHelper db = new DatabaseHelper(context);
                    DownloadRecord oldFileItem = new FileDataSource().findByFileName(db, downloadItem.getFileName());
                    // file exist
                    if (oldFileItem != null) {
                        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppDialogTheme));
                        dialogBuilder.setMessage(context.getString(R.string.text_it_is_already_downloaded_message_))
                                .setPositiveButton(context.getString(R.string.word_yes), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // A missing storage permission asks for it with
                                                // request code 102 and drops this tap, so the user
                                                // has to tap download again after granting it.
                                                if (!AppUtils.hasStoragePermission(activity)) {
                                                    AppUtils.requestStoragePermission(activity, 102);
                                                    return;
                                                }

                                                startDownload(fPosition, downloadItem, locations);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                }).setNegativeButton(context.getString(R.string.word_no), null).show();


                    } else {
                        startDownload(fPosition, downloadItem, locations);
                    }

                }
            });


            myViewHolder.imageButtonPlayMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.clickCount++;
                    ((MainMainMainActivity) activity).showInterstitialAd(true);
                    // Play goes through the same click count and interstitial as download, then
                    // fetches the page in playItem.
                    playItem(fPosition, downloadItem);
                }
            });

        }

    }

    /**
     * Fetches the track page for the file link and starts FileDownloadService with it. A file
     * replaced after the "already downloaded" question goes the same way, as its link is not known
     * before the page is read.
     */
    private void startDownload(final int fPosition, final Mp3DownloadItem downloadItem, final int[] locations) {
        // Checked again here because the no-record path calls straight in without the dialog's
        // check; both use request code 102.
        if (!AppUtils.hasStoragePermission(activity)) {
            AppUtils.requestStoragePermission(activity, 102);
            return;
        }

        Toast.makeText(context, context.getString(R.string.text_download_is_starting), Toast.LENGTH_LONG).show();


        // Both branches use enqueue, so the page is fetched off the calling thread and the
        // callbacks below run on an OkHttp worker thread.
        OkHttpClient client = WebUtils.getClient();
        // Sources are compared with ==, so downloadSource must be the very instance that
        // getSearchSource returns.
        if (downloadSource == SearchSource.Site.MP3PN.getSearchSource()) {
            Request request = WebUtils.newRequestBuilder()
                    .url(downloadItem.pageUrl)
                    .build();
            // A network error ends the download as failed, as the service does.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // status is set on the shared item before the end event, so subscribers read
                    // DOWNLOAD_FAILED from it.
                    downloadItem.status = DownloadStatus.Status.DOWNLOAD_FAILED.getStatusInfo().id;
                    EventBus.getDefault().post(new DownloadEvent(downloadItem, "end"));

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {


                    // The whole page is read into memory as one string before it is parsed.
                    String html = response.body().string();
                    Document doc = Jsoup.parse(html);
                    response.body().close();
                    // Matches elements with class cplayer-ui-download inside an element with class
                    // onesongblock-btns.
                    Elements links = doc.select(".onesongblock-btns .cplayer-ui-download");
                    // Only the first element matching the selector is used. Its
                    // href is stored in fileUrl.
                    Element downloadLinkDom = links.first();
                    // A page without the link fails like a network error.
                    if (downloadLinkDom == null) {
                        onFailure(call, new IOException("No download link"));
                        return;
                    }
                    downloadItem.fileUrl = downloadLinkDom.attr("href");
                    // Writes the item back at its bind-time index; the adapter is not notified, so
                    // this does not redraw the row.
                    items.set(fPosition, downloadItem);
                    // The service gets the guid under unique, the item itself under mp3Item and
                    // the button location array.
                    Intent intent = new Intent(context, FileDownloadService.class);
                    intent.putExtra("unique", downloadItem.guid);
                    intent.putExtra("mp3Item", downloadItem);
                    intent.putExtra("download_button_locations", locations);
                    context.startService(intent);
                }
            });
        } else if (downloadSource == SearchSource.Site.TUBIDY.getSearchSource()) {
            // The query string is cut off the stored pageUrl, for example
            // "page?id=7" becomes "page". The change stays on the item, so later
            // taps use the shortened value.
            if (downloadItem.pageUrl.indexOf("?") > -1) {
                downloadItem.pageUrl = downloadItem.pageUrl.substring(0, downloadItem.pageUrl.indexOf("?"));
            }
            Request request = WebUtils.newRequestBuilder()
                    .url(downloadItem.pageUrl)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    downloadItem.status = DownloadStatus.Status.DOWNLOAD_FAILED.getStatusInfo().id;
                    EventBus.getDefault().post(new DownloadEvent(downloadItem, "end"));

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    String html = response.body().string();
                    Document doc = Jsoup.parse(html);
                    response.body().close();
                    // parseDownloadLinks reports through its callback; any status other than error
                    // takes the url field of the first entry in data.
                    WebUtils.parseDownloadLinks(doc, new WebUtils.ParseCallback() {
                        @Override
                        public void onResult(String status, ArrayList<JSONObject> data, HashMap<String, String> meta) {
                            // On error nothing is posted and no service starts, so the item keeps
                            // the DOWNLOADING status set on tap.
                            if (!status.equals("error")) {
                                try {
                                    downloadItem.fileUrl = data.get(0).getString("url");
                                    items.set(fPosition, downloadItem);
                                    Intent intent = new Intent(context, FileDownloadService.class);
                                    intent.putExtra("unique", downloadItem.guid);
                                    intent.putExtra("mp3Item", downloadItem);
                                    intent.putExtra("download_button_locations", locations);
                                    context.startService(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Fetches the same page as startDownload and reads the link the same way, then plays the item
     * as a one-item playlist. Without overlay permission the activity shows its permission dialog
     * and nothing is fetched.
     */
    private void playItem(final int fPosition, final Mp3DownloadItem downloadItem) {
        if (!((MainMainMainActivity)activity).hasOverlayPermission()) {
            ((MainMainMainActivity)activity).showOverlayPermissionDialog();
            return;
        }

        Toast.makeText(context, context.getString(R.string.text_music_is_starting_to_play),
                Toast.LENGTH_SHORT).show();
        // The catch covers only building and queuing the request, such as a pageUrl the request
        // builder rejects; anything thrown inside the callbacks is not caught here.
        try {
            OkHttpClient client = WebUtils.getClient();
            if (downloadSource == SearchSource.Site.MP3PN.getSearchSource()) {
                Request request = WebUtils.newRequestBuilder()
                        .url(downloadItem.pageUrl)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String html = response.body().string();
                        Document doc = Jsoup.parse(html);
                        response.body().close();
                        Elements links = doc.select(".onesongblock-btns .cplayer-ui-download");
                        Element downloadLinkDom = links.first();
                        // A page without the link plays nothing.
                        if (downloadLinkDom == null)
                            return;
                        downloadItem.fileUrl = downloadLinkDom.attr("href");
                        items.set(fPosition, downloadItem);

                        // The player's playlist is set to this one item before play is called.
                        MusicPlayerService.setPlaylist(context, new Mp3DownloadItem[]{downloadItem});
                        MusicPlayerService.play(context, downloadItem);
                    }
                });
            } else if (downloadSource == SearchSource.Site.TUBIDY.getSearchSource()) {
                // The same query-string trim as in startDownload, also kept on the item for later
                // taps.
                if (downloadItem.pageUrl.indexOf("?") > -1) {
                    downloadItem.pageUrl = downloadItem.pageUrl.substring(0, downloadItem.pageUrl.indexOf("?"));
                }
                Request request = WebUtils.newRequestBuilder()
                        .url(downloadItem.pageUrl)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {


                        String html = response.body().string();
                        Document doc = Jsoup.parse(html);
                        response.body().close();
                        WebUtils.parseDownloadLinks(doc, new WebUtils.ParseCallback() {
                            @Override
                            public void onResult(String status, ArrayList<JSONObject> data, HashMap<String, String> meta) {
                                // On error nothing plays and no message is shown.
                                if (!status.equals("error")) {
                                    try {

                                        downloadItem.fileUrl = data.get(0).getString("url");
                                        items.set(fPosition, downloadItem);

                                        MusicPlayerService.setPlaylist(context, new Mp3DownloadItem[]{downloadItem});
                                        MusicPlayerService.play(context, downloadItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Ad slots are counted too, since they are null entries in the same list.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for items [a, null, b] the types are 1, 2, 1, so the middle row gets the ad
        // layout.
        boolean isAdSlot = (items.get(position) == null);
        return isAdSlot ? FACEBOOK_AD : CONTENT;
    }

    /**
     * Returned by getItemViewType and checked in onCreateViewHolder; only the fact that they
     * differ matters.
     */
    private static final int FACEBOOK_AD = 2;
    private static final int CONTENT = 1;

    /**
     * Row that loads and shows one native ad, using the placement id in the facebook_native
     * string.
     */
    public class FacebookNativeAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so the load callback can read the loaded ad's texts and register the row for
         * clicks.
         */
        private NativeAd nativeAd;
        @BindView(R.id.linearLayoutContainerNativeAd)
        public LinearLayout nativeAdContainer;

        public FacebookNativeAdViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);

            // Facebook Ad Settings
            nativeAd = new NativeAd(activity, context.getString(R.string.facebook_native));
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    // These views are looked up in the row view captured from the constructor;
                    // only the container is bound through ButterKnife.
                    ImageView nativeAdIcon = view.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = view.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = view.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
                    // Setting the Text
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    // Downloading and setting the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                    // Add the Ad choices icon
                    LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
                    com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(activity, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                    // The media view and the bottom container are hidden once the texts and icon
                    // are set.
                    nativeAdMedia.setVisibility(View.GONE);
                    LinearLayout nativeAdBottomContainer = view.findViewById(R.id.native_ad_botom_container);
                    nativeAdBottomContainer.setVisibility(View.GONE);
                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // The whole container is registered as the ad's view, while only the title and
                    // button are passed as clickable.
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }
            });
            // Loading starts as soon as the holder is built, before the row is ever bound;
            // onAdLoaded fills the views later.
            nativeAd.loadAd();
        }
    }

}
