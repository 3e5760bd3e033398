package com.galrabex.beyranmscplyr.others;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;

import com.galrabex.beyranmscplyr.item_models.Mp3DownloadItem;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Plays downloaded files and streamed search results through one MediaPlayer, and moves on to the
 * next playlist entry when a track ends. Callers talk to it only through the static methods, which
 * start the service with an intent.
 */
public class MusicPlayerService extends Service {
    public static final String TAG = MusicPlayerService.class.getName();

    private static final String ACTION_SET_PLAYLIST = "set_playlist";
    private static final String ACTION_UPDATE_PLAYLIST = "update_playlist";
    private static final String ACTION_PLAY = "play";

    private static final String EXTRA_PLAYLIST = "playlist";
    private static final String EXTRA_PATHS = "paths";
    private static final String EXTRA_ITEM = "item";
    private static final String EXTRA_PATH = "path";

    /**
     * True between onCreate and onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * guid of the track playing now. Never null, because the downloaded list compares it
     * with every row.
     */
    public static String currentPlayingGuid = "";
    /**
     * Whether the main screen is in front. Only recorded: playback goes on either way.
     */
    private static boolean activityVisible = false;

    private MediaPlayer player;
    /**
     * Entries may be null: those are ad rows of the list and are skipped.
     */
    private Mp3DownloadItem[] playlist = new Mp3DownloadItem[0];
    /**
     * File path of each playlist entry, null for an entry that is streamed from its URL.
     */
    private String[] playlistPaths = new String[0];
    /**
     * Position of the playing track in playlist, -1 when it is not in the list.
     */
    private int currentIndex = -1;

    public static void setActivityVisible(Context context, boolean visible) {
        activityVisible = visible;
    }

    /**
     * For a caller that found the service stopped: the intent starts it and hands it the list.
     */
    public static void startWithPlaylist(Context context, Mp3DownloadItem[] playlist) {
        sendPlaylist(context, ACTION_SET_PLAYLIST, playlist);
    }

    /**
     * Replaces the list; the play call that follows names the track to start.
     */
    public static void setPlaylist(Context context, Mp3DownloadItem[] playlist) {
        sendPlaylist(context, ACTION_SET_PLAYLIST, playlist);
    }

    /**
     * The list changed under the playing track (a download ended or a file was deleted): the
     * track keeps playing and the next one is taken from the new list.
     */
    public static void updatePlaylist(Context context, Mp3DownloadItem[] playlist) {
        sendPlaylist(context, ACTION_UPDATE_PLAYLIST, playlist);
    }

    public static void play(Context context, Mp3DownloadItem item) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra(EXTRA_ITEM, item);
        intent.putExtra(EXTRA_PATH, filePathOf(item));
        context.startService(intent);
    }

    private static void sendPlaylist(Context context, String action, Mp3DownloadItem[] playlist) {
        // The record is not parceled with the item, so the file paths travel beside the items.
        String[] paths = new String[playlist.length];
        for (int i = 0; i < playlist.length; i++) {
            paths[i] = filePathOf(playlist[i]);
        }
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_PLAYLIST, playlist);
        intent.putExtra(EXTRA_PATHS, paths);
        context.startService(intent);
    }

    /**
     * A downloaded track has a record whose filePath is its file; a search result has none and
     * is streamed from fileUrl.
     */
    private static String filePathOf(Mp3DownloadItem item) {
        if (item == null || item.downloadRecord == null) {
            return null;
        }
        return item.downloadRecord.filePath;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        isRunning = true;

        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playNext();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e(TAG, "MediaPlayer error " + what + " / " + extra);
                // Handled here, so a broken track does not count as completed and skip ahead.
                return true;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: a restart would come with a null intent and no playlist to play.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (ACTION_SET_PLAYLIST.equals(action) || ACTION_UPDATE_PLAYLIST.equals(action)) {
            Parcelable[] parcelables = intent.getParcelableArrayExtra(EXTRA_PLAYLIST);
            String[] paths = intent.getStringArrayExtra(EXTRA_PATHS);
            if (parcelables != null && paths != null && parcelables.length == paths.length) {
                // After parceling the array comes back as Parcelable[], so each entry is cast.
                Mp3DownloadItem[] items = new Mp3DownloadItem[parcelables.length];
                for (int i = 0; i < parcelables.length; i++) {
                    items[i] = (Mp3DownloadItem) parcelables[i];
                }
                playlist = items;
                playlistPaths = paths;
                // A new list does not hold the playing track until play names it; an updated
                // one may still hold it at another position.
                currentIndex = ACTION_UPDATE_PLAYLIST.equals(action) ? indexOf(currentPlayingGuid) : -1;
            }
        } else if (ACTION_PLAY.equals(action)) {
            Mp3DownloadItem item = intent.getParcelableExtra(EXTRA_ITEM);
            if (item != null) {
                currentIndex = indexOf(item.guid);
                playItem(item, intent.getStringExtra(EXTRA_PATH));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (player != null) {
            player.release();
            player = null;
        }
        isRunning = false;
        super.onDestroy();
    }

    private int indexOf(String guid) {
        if (guid == null) {
            return -1;
        }
        for (int i = 0; i < playlist.length; i++) {
            if (playlist[i] != null && guid.equals(playlist[i].guid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A file is prepared at once; a stream is prepared in the background and starts when ready.
     */
    private void playItem(final Mp3DownloadItem item, String path) {
        try {
            player.reset();
            if (path != null) {
                // reset() keeps listeners, so one left from a stream must not start this file a
                // second time.
                player.setOnPreparedListener(null);
                player.setDataSource(path);
                player.prepare();
                player.start();
                startedPlaying(item, "start_play");
            } else if (item.fileUrl != null) {
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        startedPlaying(item, "start_play_from_url");
                    }
                });
                player.setDataSource(item.fileUrl);
                player.prepareAsync();
            } else {
                Log.e(TAG, "Nothing to play for " + item.title);
            }
        } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "Could not play " + item.title, e);
        }
    }

    private void startedPlaying(Mp3DownloadItem item, String action) {
        currentPlayingGuid = item.guid == null ? "" : item.guid;
        // The lists mark the playing row from this event.
        EventBus.getDefault().post(new DownloadEvent(item, action));
    }

    private void playNext() {
        // A track that was not in the list has no next one.
        if (currentIndex >= 0) {
            for (int i = currentIndex + 1; i < playlist.length; i++) {
                if (playlist[i] != null) {
                    currentIndex = i;
                    playItem(playlist[i], playlistPaths[i]);
                    return;
                }
            }
        }
        // Nothing more to play: the service stops until the next play call starts it again.
        stopSelf();
    }
}
