/*
 * Runs music downloads in the background. Each start command reads an item from the intent extras,
 * marks it downloading, adds it to the shared activeDownloads list, posts a "start" event and
 * queues a DownloadTask on a ten-thread pool. The task removes any earlier record and file with
 * the same file name. It then fetches the URL with retries, streams it into the download folder
 * while posting "progress" events, inserts an app_file row describing the file and posts "end". A
 * failure marks the item failed, deletes the partial file and still posts "end", so listeners on
 * the default EventBus always see a finish.
 */
package com.galrabex.beyranmscplyr.others;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.item_models.DownloadRecord;
import com.galrabex.beyranmscplyr.item_models.DownloadStatus;
import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.item_models.MediaType;
import com.galrabex.beyranmscplyr.item_models.Mp3DownloadItem;
import com.galrabex.beyranmscplyr.ooklkactivities.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FileDownloadService extends Service {
    public final String tag = FileDownloadService.class.getName();
    /**
     * Static and true between onCreate and onDestroy, so other code can check whether the service
     * is alive without binding to it.
     */
    public static boolean isRunning = false;
    /**
     * Pool threads and callers both reach this list, hence the synchronized wrapper around each
     * individual call.
     */
    public static List<Mp3DownloadItem> activeDownloads = Collections.synchronizedList(new ArrayList<Mp3DownloadItem>());
    /**
     * Overwritten by every start command. Each DownloadTask keeps its own copy from its
     * constructor, so a later start does not change the key of a running task.
     */
    String downloadKey = "";
    private ExecutorService executor;

    public FileDownloadService() {
        // At most ten downloads run at once. Further tasks wait in the executor's queue.
        executor = Executors.newFixedThreadPool(10);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // The intent must carry "unique", "mp3Item" and "download_button_locations" extras. A
        // missing bundle or item fails here, before anything is queued.
        downloadKey = extras.getString("unique");
        Mp3DownloadItem mp3Item = extras.getParcelable("mp3Item");
        int[] downloadButtonLocations = extras.getIntArray("download_button_locations");
        // The status is set before the item is listed and announced, so "start" listeners already
        // see DOWNLOADING.
        mp3Item.status = DownloadStatus.Status.DOWNLOADING.getStatusInfo().id;
        activeDownloads.add(mp3Item);
        DownloadEvent event = new DownloadEvent(mp3Item, "start");
        event.setKey(downloadKey);
        event.setButtonLocations(downloadButtonLocations);
        EventBus.getDefault().post(event);
        executor.execute(new DownloadTask(downloadKey, mp3Item, downloadButtonLocations));
        // START_NOT_STICKY means the system will not recreate the service to redeliver a start
        // after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(tag, "onCreate");
        super.onCreate();

        isRunning = true;
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        // shutdown lets queued and running tasks finish but refuses new ones.
        executor.shutdown();
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The separator is
     * appended so that a base of /music does not match /music2/a.mp3.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Inner, not static, because run uses the service's getApplicationContext and sendBroadcast.
     */
    class DownloadTask implements Runnable {
        String downloadKey = "";
        public final String tag = DownloadTask.class.getName();
        Mp3DownloadItem item;
        int[] buttonLocations;

        public DownloadTask(String unique, Mp3DownloadItem mp3Item, int[] downloadButtonLocations) {
            downloadKey = unique;
            item = mp3Item;
            buttonLocations = downloadButtonLocations;
        }

        @Override
        public void run() {
            Log.i(tag, downloadKey + " >> Download Started");
            OkHttpClient client = WebUtils.getClient();
            Response response;
            ResponseBody responseBody = null;
            File file = null;
            // Each task opens its own DatabaseHelper and closes it on both the success and the
            // failure path.
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            FileDataSource fileDataSource = new FileDataSource();
            try {
                String targetFileDirPath = AppConfig.getDownloadFolder();
                File downloadDir = new File(targetFileDirPath);
                downloadDir.mkdirs();
                String targetFileName = item.getFileName();
                // Rejects names that would resolve outside the download folder, such as ones
                // containing "../".
                if (!isInsideDir(downloadDir, new File(downloadDir, targetFileName)))
                    throw new Exception("Invalid file name. << " + item.title + " >>");
                DownloadRecord oldFileItem = fileDataSource.findByFileName(db, targetFileName);
                // An earlier download with the same file name loses both its row and its file.
                // Listeners get "file_delete" keyed by the old record id, so they can drop it
                // before the new copy takes its place.
                if (oldFileItem != null) {
                    fileDataSource.deleteById(db, oldFileItem.id);
                    File oldFile = new File(oldFileItem.filePath);
                    if (oldFile.exists())
                        oldFile.delete();
                    DownloadEvent eventObj = new DownloadEvent(item, "file_delete");
                    eventObj.setKey(String.valueOf(oldFileItem.id));
                    EventBus.getDefault().post(eventObj);
                }
                file = new File(downloadDir, targetFileName);
                Request request = WebUtils.newRequestBuilder().url(item.fileUrl).build();
                // Each failed attempt sleeps 1000 + 500 × tryCount ms. With maxRetryCount 2, three
                // calls are made, sleeping 1500, 2000 and 2500 ms, and tryCount ends at 3.
                int tryCount = 0;
                // Retry until a successful response with a known body length arrives
                while (tryCount <= AppConfig.maxRetryCount) {
                    // The previous attempt's body is closed before a new call replaces it.
                    if (responseBody != null)
                        responseBody.close();
                    response = client.newCall(request).execute();
                    responseBody = response.body();
                    if (!response.isSuccessful() || responseBody == null || responseBody.contentLength() <= -1)
                        Thread.sleep(1000 + (500 * (++tryCount)));
                    else
                        break;
                }
                // Every try failed, so the last body is the server's error page, not the file.
                if (tryCount > AppConfig.maxRetryCount)
                    throw new Exception("Download failed. << " + item.title + " >>");
                // A guard on the body that the loop accepted before reading it.
                if (responseBody == null || responseBody.contentLength() == -1)
                    throw new Exception("Response Body null problem. << " + item.title + " >>");
                BufferedInputStream input = new BufferedInputStream(responseBody.byteStream());
                OutputStream output = new FileOutputStream(file);
                long totalByteSize = responseBody.contentLength();
                byte[] data = new byte[AppConfig.bufferSize];
                long downloadedSize = 0;
                long count;
                int lastProgress = 0;
                // id is used here to hold the expected byte count, which is checked against the
                // bytes actually written once the copy ends.
                item.id = totalByteSize;
                while ((count = input.read(data)) != -1) {
                    downloadedSize += count;
                    output.write(data, 0, (int) count);
                    item.progress = ((float) downloadedSize / totalByteSize) * 100;
                    int progressPercent = (int) item.progress;
                    // && binds tighter than ||, so an event goes out when the whole percent moves
                    // to a new multiple of 3, or whenever it reads 100. For example, with 1000
                    // bytes, reaching 30 bytes gives 3 against a last value of 0 and posts.
                    if (lastProgress != progressPercent && progressPercent % 3 == 0 || progressPercent == 100) {
                        EventBus.getDefault().post(new DownloadEvent(item, "progress"));
                        Log.i(tag, "Progress >> " + item.title + " /" + item.progress);
                        lastProgress = progressPercent;
                    }
                }
                responseBody.close();
                output.flush();
                output.close();
                input.close();
                item.status = DownloadStatus.Status.DOWNLOADED.getStatusInfo().id;
                // A size mismatch is only logged. The status stays DOWNLOADED and the row is still
                // inserted.
                if (downloadedSize != item.id)
                    Log.i(tag, "Download Error : " + item.title);

                // The ten columns line up one to one with the args array in the same order. The
                // last slot starts as null and receives the JSON extra data below before the
                // insert.
                String sql = "INSERT INTO app_file(file_guid,file_type_id, file_path,file_name,file_mime_type,file_size,file_downloaded_size,file_download_status_id,insert_date,file_extra_data) VALUES(@file_guid,@file_type_id,@file_path,@file_name,@file_mime_type,@file_size,@file_downloaded_size,@file_download_status_id,@insert_date,@file_extra_data)";
                // Each @name is an SQLite parameter, bound in the order it first appears, so no
                // value becomes part of the statement.
                Object[] args = {item.guid, MediaType.Kind.MP3.getMediaType().id, file.getPath(), targetFileName,
                        URLConnection.guessContentTypeFromName(targetFileName), totalByteSize, downloadedSize,
                        item.status, new Date().getTime(), null};
                JSONObject fileExtraDataJsonObj = new JSONObject();
                fileExtraDataJsonObj.put("artist_full_name", item.artist);
                fileExtraDataJsonObj.put("duration", item.durationText);
                fileExtraDataJsonObj.put("page_url", item.pageUrl);
                fileExtraDataJsonObj.put("url", item.fileUrl);
                fileExtraDataJsonObj.put("file_name", targetFileName);
                fileExtraDataJsonObj.put("music_name", item.title);
                args[9] = fileExtraDataJsonObj.toString();
                // Keeps the value returned by insertRecord on the item, so "end" listeners can
                // reach the new row.
                item.recordId = db.insertRecord(sql, args);
                // Puts this item, with its final status and recordId, at the position of the
                // matching entry in the shared list.
                if (activeDownloads.indexOf(item) != -1)
                    activeDownloads.set(activeDownloads.indexOf(item), item);

                Log.i(tag, downloadKey + " / downloaded /" + targetFileName);

                // The database is closed before the "end" event is posted.
                db.close();

                Thread.sleep(500);
                EventBus.getDefault().post(new DownloadEvent(item, "end"));

                try {
                    if (item.status == DownloadStatus.Status.DOWNLOADED.getStatusInfo().id) {
                        MyApplication.getInstance().trackEvent("Download", "DownloadedSuccessfully", "DownloadedSuccessfully_MUSIC");
                    }
                    // Asks the media scanner to index the new file so media libraries can find it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    sendBroadcast(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Log.i(tag, downloadKey + " >> Download End");
            } catch (Exception ex) {
                // Every failure, including the invalid-name and retry-exhausted cases, ends here
                // with DOWNLOAD_FAILED and a closing "end" event.
                item.status = DownloadStatus.Status.DOWNLOAD_FAILED.getStatusInfo().id;

                if (responseBody != null)
                    responseBody.close();
                db.close();
                // file is still null when the failure came before the target was chosen, such as
                // the invalid-name check, and then nothing is deleted.
                if (file != null)
                    file.delete();
                EventBus.getDefault().post(new DownloadEvent(item, "end"));

                try {
                    // Tracking errors are swallowed so they cannot escape run after the failure
                    // has been reported.
                    MyApplication.getInstance().trackEvent("Download", "DownloadedFailed", "DownloadedFailed_MUSIC");
                } catch (Exception ex2) {

                }
                ex.printStackTrace();
            }
        }
    }
}
