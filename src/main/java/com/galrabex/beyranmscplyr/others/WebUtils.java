package com.galrabex.beyranmscplyr.others;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one HTTP helper: a shared client, a request builder that looks like a desktop browser, and
 * the parser that finds the file links on a track's page.
 */
public class WebUtils {
    /**
     * The search sites answer a desktop browser with the full pages the parsers expect.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");

    /**
     * Shared, because each OkHttpClient keeps its own connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public interface ParseCallback {
        void onResult(String status, ArrayList<JSONObject> data, HashMap<String, String> meta);
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static Request.Builder newRequestBuilder() {
        return new Request.Builder().header("User-Agent", USER_AGENT);
    }

    /**
     * Collects the download links of a track page as {"url", "title"} objects and calls back
     * "success", or "error" with an empty list when there is none. A link counts when its URL is
     * absolute http(s) and it either points at an audio file or says "download" in its class,
     * URL or text. Direct audio links come first, since callers take the first entry.
     */
    public static void parseDownloadLinks(Document doc, ParseCallback callback) {
        ArrayList<JSONObject> audioLinks = new ArrayList<JSONObject>();
        ArrayList<JSONObject> otherLinks = new ArrayList<JSONObject>();
        Set<String> seen = new HashSet<String>();

        for (Element anchor : doc.select("a[href]")) {
            // absUrl is "" for a relative link when the page has no base URI.
            String url = anchor.absUrl("href").trim();
            String lowerUrl = url.toLowerCase(Locale.ROOT);
            if (!(lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) || !seen.add(url))
                continue;

            String title = anchor.text().trim();
            boolean isAudio = AUDIO_EXTENSIONS.contains(DateUtils.cleanExtension(url));
            boolean saysDownload = anchor.className().toLowerCase(Locale.ROOT).contains("download")
                    || lowerUrl.contains("download")
                    || title.toLowerCase(Locale.ROOT).contains("download");
            if (!isAudio && !saysDownload)
                continue;

            // Built from a map because JSONObject.put declares a checked exception.
            Map<String, String> link = new LinkedHashMap<String, String>();
            link.put("url", url);
            link.put("title", title);
            (isAudio ? audioLinks : otherLinks).add(new JSONObject(link));
        }

        ArrayList<JSONObject> data = new ArrayList<JSONObject>(audioLinks);
        data.addAll(otherLinks);
        HashMap<String, String> meta = new HashMap<String, String>();
        meta.put("title", doc.title());
        callback.onResult(data.isEmpty() ? "error" : "success", data, meta);
    }
}
