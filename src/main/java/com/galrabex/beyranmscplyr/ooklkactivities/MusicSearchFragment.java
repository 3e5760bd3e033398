/*
 * Searches two music sites, chosen by source, and lists the parsed tracks in a RecyclerView. A
 * search click, the keyboard's search key or a source toggle runs startSearch. It resets paging
 * state, clears the shared items list and starts a SearchTask for the first results URL. Scrolling
 * near the end clicks the hidden next-page button, which starts another SearchTask for
 * nextPageUrl. Each task parses HTML off the main thread into its own list, then appends that list
 * to items and refreshes the adapter on the main thread. Playback events from the event bus move
 * the selected highlight between rows.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import a.a.a.c.ShapeType;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.android.gms.ads.AdView;
import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.item_models.Mp3DownloadItem;
import com.galrabex.beyranmscplyr.item_models.SearchSource;
import com.galrabex.beyranmscplyr.others.AppUtils;
import com.galrabex.beyranmscplyr.others.DateUtils;
import com.galrabex.beyranmscplyr.others.DownloadEvent;
import com.galrabex.beyranmscplyr.others.EndlessRecyclerOnScrollListener;
import com.galrabex.beyranmscplyr.others.WebUtils;
import com.galrabex.beyranmscplyr.others.MusicSrchRsltAdapter;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MusicSearchFragment extends Fragment {
    public final String TAG = MusicSearchFragment.class.getName();
    /**
     * Created in onCreateView over items; it is given the current source each time source changes,
     * so rows open with the matching site.
     */
    MusicSrchRsltAdapter adapter;
    /**
     * Compared by reference with the two sites' SearchSource objects, so fetchPage parses a page
     * only when source is one of those same instances. Null until onCreateView sets it.
     */
    SearchSource source;
    /**
     * The adapter is built on this same list, so it is cleared and appended in place and never
     * replaced. Only the main thread changes it: a fetch's rows join it in updateViews.
     */
    List<Mp3DownloadItem> items = new ArrayList<>();
    @BindView(R.id.recyclerViewSearchResult)
    RecyclerView recyclerViewSearchResult;
    /**
     * Set by startSearch and by the source toggle; fetchPage reads it on the background thread to
     * build page URLs and test bypass keywords, so it must be set before a task starts.
     */
    String query;
    /**
     * Once true, next-page clicks do nothing until startSearch sets it back to false.
     */
    boolean lastPageReached = false;
    /**
     * Counts pages fetched. fetchPage increments it before the request and takes it back when the
     * request fails, so a retry asks for the same page.
     */
    int pagesLoaded = 0;
    @BindView(R.id.editTextQ)
    EditText editTextQ;
    @BindView(R.id.btnSearch)
    ImageButton btnSearch;
    SearchView.OnQueryTextListener queryListener;

    @BindView(R.id.btnNextPage)
    Button btnNextPage;

    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;

    @BindView(R.id.btnOpenSelectSourcePopup)
    Button btnOpenSelectSourcePopup;

    @BindView(R.id.layoutContainer)
    RelativeLayout layoutContainer;

    @BindView(R.id.linearLayoutLoadingContainer)
    LinearLayout linearLayoutLoadingContainer;

    @BindView(R.id.relativeLayoutContainerSearch)
    RelativeLayout relativeLayoutContainerSearch;

    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;

    @BindView(R.id.adView)
    AdView adView;

    @BindView(R.id.imageViewLogo)
    ImageView imageViewLogo;

    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;

    /**
     * URL of the page after the last one fetched, or empty when there is none; fetchPage writes it
     * on the background thread and onClickBtnNextPage reads it.
     */
    private String nextPageUrl;
    /**
     * Reset at each new search so its page tracking starts over with the emptied list.
     */
    private EndlessRecyclerOnScrollListener pageScrollListener;
    /**
     * Stays true after the first search; hideLogo moves the search box only when it is set.
     */
    boolean searchStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the activity's options menu, so onPrepareOptionsMenu is
        // called for it.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mp3_search, container, false);
        ButterKnife.bind(this, rootView);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Keeps a source chosen earlier when the view is rebuilt; only when none was chosen does
        // it fall back to the default.
        source = source == null ? SearchSource.Site.TUBIDY.getSearchSource() : source;// default source
        // The adapter holds items itself, so every later change to items must be followed by a
        // notify call on the adapter.
        adapter = new MusicSrchRsltAdapter(getActivity(), items);
        adapter.setDownloadSource(this.source);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewSearchResult.setLayoutManager(layoutManager);
        recyclerViewSearchResult.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSearchResult.setAdapter(adapter);
        // loadNextPage clicks btnNextPage instead of starting a task, so scroll paging passes the
        // same last-page checks as the button; performClick runs the click listener even though
        // updateViews hides that button.
        pageScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void onPageChanged(int page) {

            }

            @Override
            public void loadNextPage() {
                btnNextPage.performClick();
            }
        };
        recyclerViewSearchResult.setOnScrollListener(pageScrollListener);

        editTextQ.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search key is handled; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    btnSearch.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        this.queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Toast.makeText(MusicSearchFragment.this.getActivity().getApplicationContext(), s, Toast.LENGTH_LONG).show();

                return false;
            }
        };

        // key is given to the intro as its usage id and text as its message, pointing at the
        // source button.
        showIntro(btnOpenSelectSourcePopup, "intro_show_status_btn_change_source2", getString(R.string.text_btn_source_change_intro_text));
        return rootView;
    }

    private void showIntro(View view, String key, String text) {
        a.a.a.f.IntroView.Builder introBuilder = new a.a.a.f.IntroView.Builder(getActivity())
                .enableDotAnimation(true)
                .enableFadeAnimation(true)
                .dismissOnTouch(true)
                .setDelayMillis(500)
                .performClick(true)
                .setInfoText(text)
                .setTarget(view)
                .setUsageId(key)
                .setShape(ShapeType.RECTANGLE)
                .setTargetPadding(10);
        introBuilder.show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Runs on the main thread because it notifies the adapter. Marks the row whose guid
     * matches the event as selected and clears any other selected row. Only rows that change are
     * redrawn. Any exception is printed and ignored, and rows already updated keep their new
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMp3DownloadItemEvent(DownloadEvent dataEvent) {
        try {
            if (dataEvent.action.equals("start_play_from_url")) {
                ((MainMainMainActivity) getActivity()).showInterstitialAd(true);
                // Walks the whole list so the earlier selection, wherever it is, is cleared in the
                // same pass as the new one is set.
                for (int i = 0; i < items.size(); i++) {
                    Mp3DownloadItem item = items.get(i);
                    if (item == null)
                        continue;
                    if (dataEvent.downloadItem.guid.equals(item.guid)) {
                        item.selected = true;
                        items.set(i, item);
                        adapter.notifyItemChanged(i);
                    } else if (item.selected) {
                        item.selected = false;
                        items.set(i, item);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnTouch(R.id.layoutContainer)
    public boolean onClickLayoutContainer(View view, MotionEvent motionEvent) {
        Log.i(TAG, "Any Clicked");
        // Returning true consumes every touch on the container, so the touch goes no further.
        return true;
    }

    private void hideLogo() {
        // addRule with 0 removes the centering rule, and setting the params again makes the layout
        // apply it, so the search box moves off center as the logo hides.
        if (searchStarted) {
            ((RelativeLayout.LayoutParams) this.relativeLayoutContainerSearch.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            this.relativeLayoutContainerSearch.setLayoutParams(this.relativeLayoutContainerSearch.getLayoutParams());
            this.imageViewLogo.setVisibility(View.GONE);
        }
    }

    private void startSearch() {
        // Paging state and the list are reset before the task starts, so fetchPage counts ad
        // positions from an empty list and asks for page one again.
        this.pageScrollListener.reset();
        this.searchStarted = true;
        this.recyclerViewSearchResult.scrollToPosition(0);
        ((MainMainMainActivity) getActivity()).showInterstitialAd(true);

        hideLogo();

        // A missing network only warns; the search still goes ahead, and the failing request then
        // ends in the not-responding message.
        if (!AppUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.text_internet_connection_is_required, Toast.LENGTH_LONG)
                    .show();
        }

        this.pagesLoaded = 0;
        this.lastPageReached = false;

        // Clearing and notifying here empties the results even when the query below turns out to
        // be empty.
        this.items.clear();
        adapter.notifyDataSetChanged();

        AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());

        query = this.editTextQ.getText().toString();

        // An empty query shows a hint and starts no task, leaving the list empty.
        if (query == null || query.isEmpty()) {
            Toast.makeText(getActivity(), R.string.validation_search_music_text_required, Toast.LENGTH_LONG).show();
        } else {
            // Only {q} is filled here, with the URL-encoded query; for example "a b" becomes
            // "a%20b".
            String searchUrl = this.source.searchUrlTemplate.replace("{q}", Uri.encode(query));
            new SearchTask().execute(searchUrl);
        }
    }

    @OnClick(R.id.btnSearch)
    public void onClickBtnSearch() {
        startSearch();
    }

    @OnClick(R.id.btnNextPage)
    public void onClickBtnNextPage() {
        // Stops once the last page was reached or a fetch failed while parsing.
        if (!lastPageReached && !nextPageUrl.isEmpty()) {
            ((MainMainMainActivity) getActivity()).showInterstitialAd(true);
            // This task appends its rows to the existing list rather than replacing it.
            new SearchTask().execute(nextPageUrl);
        }
    }

    @OnClick(R.id.btnOpenSelectSourcePopup)
    public void onClickBtnOpenSelectSourcePopup() {

        try {
            // Toggles between the two known sites by reference; any other source stays as it is
            // but is still applied below.
            if (source == SearchSource.Site.MP3PN.getSearchSource()) {
                source = SearchSource.Site.TUBIDY.getSearchSource();
            } else if (source == SearchSource.Site.TUBIDY.getSearchSource()) {
                source = SearchSource.Site.MP3PN.getSearchSource();
            }

            // The list is cleared so rows parsed for the old site are not kept under the new one.
            adapter.setDownloadSource(source);
            if (items != null) {
                items.clear();
            }
            adapter.notifyDataSetChanged();

            Toast.makeText(getActivity(), R.string.text_music_search_source_changed, Toast.LENGTH_SHORT).show();
            btnOpenSelectSourcePopup.setText(source.shortName);

            query = editTextQ.getText().toString();
            // Reruns the current query on the new site; with an empty query the list just stays
            // empty.
            if (query != null && !query.isEmpty()) {
                startSearch();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so playback events reach onMp3DownloadItemEvent
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches one page: onPreExecute shows the loading view, fetchPage runs in the background and
     * fills newItems, and updateViews merges them on the main thread. Each search or page click
     * makes a new instance.
     */
    private class SearchTask
            extends AsyncTask<String, Void, Void> {

        /**
         * Stays false until a response succeeds or the query matches a bypass keyword; updateViews
         * shows the not-responding toast while it is false.
         */
        private boolean success;
        /**
         * Only the background step writes this list, and it is read after that step ends, so items
         * itself is never touched off the main thread.
         */
        private final List<Mp3DownloadItem> newItems = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params) {
            return fetchPage(params);
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            updateViews(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            linearLayoutLoadingContainer.setVisibility(View.VISIBLE);

        }

        /**
         * Collects the parsed rows for params[0] in newItems. Any exception marks the last page
         * reached and keeps whatever rows were added before the failure.
         */
        protected Void fetchPage(String... params) {
            String url = params[0];

            // Counted before the request so the MP3PN branch can compare it with maxPages and
            // build the next page number from it.
            pagesLoaded++;

            try {

                // queries containing one of these keywords are not sent to the server
                boolean forceShow = false;
                // Case-insensitive substring test; for example the query "My Song" matches the
                // keyword "song".
                for (String keyword : AppConfig.bypassKeywords) {
                    if (query.toLowerCase().contains(keyword.toLowerCase())) {
                        forceShow = true;
                        break;
                    }
                }

                // With a match, newItems stays empty; success is set only so updateViews shows no
                // error toast.
                if (forceShow) {
                    success = true;
                } else {
                    OkHttpClient client = WebUtils.getClient();

                    Response response = null;

                    Request request = WebUtils.newRequestBuilder()
                            .url(url)
                            .build();

                    success = false;
                    // Sends up to maxRetryCount requests. A failed status or a missing body closes
                    // the response and waits 1000 ms plus the new retry value, e.g. 1002 ms after
                    // the first failure. An IOException from execute leaves the loop at once for
                    // the catch below.
                    for (int retry = 1; retry <= AppConfig.maxRetryCount; ) {
                        response = client.newCall(request).execute();
                        ResponseBody body = response.body();
                        boolean responseSuccessful = response.isSuccessful();
                        if (responseSuccessful && body != null) {
                            success = true;
                            break;
                        } else {
                            response.close();
                            retry++;
                            Thread.sleep(1000 + retry);
                        }
                    }

                    // If every attempt fails, the page count is taken back and the task ends with
                    // no rows.
                    if (!success) {
                        pagesLoaded--;
                        return null;
                    }

                    // extract body to string
                    String responseStr = response.body().string();

                    Document doc = Jsoup.parse(responseStr);

                    // close body
                    response.body().close();

                    if (source == SearchSource.Site.MP3PN.getSearchSource()) {

                        // The page count comes from the pager; with no pager the results count as
                        // one page, and a non-numeric count throws into the catch below.
                        Element elemPageInfo = doc.select("div.listalka").first();
                        int maxPages = 1;
                        if (elemPageInfo != null) {
                            maxPages = Integer.valueOf(elemPageInfo.select(".listalka-page i").first().text());
                        }


                        Elements elems = doc.select("ul.mp3list li.cplayer-sound-item");

                        // For example, with maxPages 3 the third fetch sets lastPageReached; after
                        // the first fetch nextPageUrl asks for page 2.
                        if (pagesLoaded == maxPages) {
                            lastPageReached = true;
                        }
                        nextPageUrl = MusicSearchFragment.this.source.searchUrlWithPageTemplate.replace("{q}", Uri.encode(query))
                                .replace("{p}", String.valueOf(pagesLoaded + 1));

                        if (lastPageReached) {
                            nextPageUrl = "";
                        }

                        // i is the index each row will have once newItems is appended to items, so
                        // ad slots land at the adapter's positions across pages; after a slot is
                        // inserted, the same element still goes in at the next index.
                        int i = items.size();
                        for (Element elem : elems) {

                            // null entries are ad slots
                            if (MusicSrchRsltAdapter.isAdPosition(i)) {
                                newItems.add(null);
                                i++;
                            }

                            Elements linkAndArtist = elem.select("h4 a");
                            // The first h4 link gives the artist and the second gives the title
                            // and page link; fewer than two links throws, which ends parsing for
                            // this page.
                            Element linkElement = linkAndArtist.get(1);

                            Mp3DownloadItem item = new Mp3DownloadItem();
                            // guid holds a generated id. The event handler
                            // matches rows by it, so it has to be unique per row. The page link is
                            // stored in pageUrl.
                            item.guid = DateUtils.createUniqueId();
                            item.artist = linkAndArtist.get(0).text();
                            item.title = linkElement.text();
                            item.pageUrl = source.baseUrl + linkElement.attr("href");
                            // durationText carries the track duration for this source.
                            item.durationText = elem.select(".cplayer-data-sound-time").first().text(); // Duration

                            newItems.add(item);


                            i++;
                        }
                    } else if (source == SearchSource.Site.TUBIDY.getSearchSource()) {

                        Element elemPageInfo = doc.select("ul.pager li.next").first();

                        nextPageUrl = "";
                        // The next URL is the pager's next link joined to baseUrl; a missing item
                        // or anchor leaves it empty, which marks the last page.
                        if (elemPageInfo != null) {
                            Element elementNext = elemPageInfo.select("a").first();
                            nextPageUrl = elementNext == null ? "" : source.baseUrl + elementNext.attr("href");
                        }
                        if (nextPageUrl.isEmpty()) {
                            lastPageReached = true;
                        }

                        Elements elems = doc.select("div.list-container .media");

                        int i = items.size();
                        for (Element elem : elems) {

                            // null entries are ad slots
                            if (MusicSrchRsltAdapter.isAdPosition(i)) {
                                newItems.add(null);
                                i++;
                            }

                            Elements linkAndArtist = elem.select("a");
                            // The second anchor is the title and page link, as in the MP3PN
                            // branch.
                            Element linkElement = linkAndArtist.get(1);
                            Element image = elem.select("img").first();

                            Mp3DownloadItem item = new Mp3DownloadItem();
                            item.pageUrl = source.baseUrl + linkElement.attr("href");
                            // Cuts off the query string, if the link has one.
                            if (item.pageUrl.indexOf("?") > -1)
                                item.pageUrl = item.pageUrl.substring(0, item.pageUrl.indexOf("?"));
                            item.guid = DateUtils.createUniqueId();
                            // This source gives no artist or duration, so both are set to empty
                            // strings rather than left null.
                            item.artist = "";
                            item.title = linkElement.text();
                            item.durationText = "";

                            newItems.add(item);

                            i++;
                        }
                    }


                }
            } catch (IOException e) {
                // success keeps whatever value it had, so an error after a successful response
                // shows no toast, while an IOException from the request does.
                e.printStackTrace();
                lastPageReached = true;
            } catch (Exception e) {
                lastPageReached = true;
            }
            return null;
        }

        protected void updateViews(Void aVoid) {
            // On the main thread, so this is the only change a fetch makes to items; rows parsed
            // before a failure still appear.
            items.addAll(newItems);

            // show message when the server did not respond
            if (!success && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_server_is_not_responding_please_try_againg, Toast.LENGTH_LONG).show();
            }

            // show message on empty list
            if (items.size() == 0) {
                // The check covers the whole list, so a later page with no rows still leaves the
                // message hidden.
                txtViewEmptyMessage.setVisibility(View.VISIBLE);
            } else {
                txtViewEmptyMessage.setVisibility(View.GONE);
            }

            linearLayoutLoadingContainer.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
            // The next-page button stays hidden; the scroll listener drives paging by clicking it.
            btnNextPage.setVisibility(View.GONE);
        }
    }


}
