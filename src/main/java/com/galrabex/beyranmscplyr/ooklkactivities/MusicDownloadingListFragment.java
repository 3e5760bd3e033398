/*
 * Shows the downloads in progress from FileDownloadService.activeDownloads, a static list that the
 * adapter reads directly. EventBus events received between onStart and onStop add entries on
 * "start", remove them on "end" and redraw a row on "progress". removeFinishedDownloads drops
 * entries that are no longer downloading or have reached 100; it runs after start and end events
 * and on each resume, so the list catches up on events missed while stopped.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.item_models.DownloadStatus;
import com.galrabex.beyranmscplyr.item_models.Mp3DownloadItem;
import com.galrabex.beyranmscplyr.others.DownloadEvent;
import com.galrabex.beyranmscplyr.others.FileDownloadService;
import com.galrabex.beyranmscplyr.others.MusicDownloadingItemAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicDownloadingListFragment extends Fragment {

    public final String logTag = MusicDownloadingListFragment.class.getName();

    @BindView(R.id.recyclerViewDownloadingList)
    RecyclerView recyclerViewDownloadingList;

    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;

    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;

    @BindView(R.id.adView)
    AdView adView;

    MusicDownloadingItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mp3_downloading_list, container, false);
        ButterKnife.bind(this, rootView);

        // The adapter gets the service's static list itself, so every change to that list needs a
        // notify call to show.
        adapter = new MusicDownloadingItemAdapter(getActivity(),  FileDownloadService.activeDownloads);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewDownloadingList.setLayoutManager(layoutManager);
        recyclerViewDownloadingList.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDownloadingList.setAdapter(adapter);

        updateEmptyMessage();

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onMessageEvent(DownloadEvent event) {
        if (event.action.equals("start")) {
            // indexOf and remove match entries by Mp3DownloadItem's equals, and adding only when
            // absent keeps one entry per download.
            Integer pos = FileDownloadService.activeDownloads.indexOf(event.downloadItem);
            if (pos == -1) {
                FileDownloadService.activeDownloads.add(event.downloadItem);
            }
            adapter.notifyItemInserted(FileDownloadService.activeDownloads.indexOf(event.downloadItem));
            // Pruning may remove the entry just inserted, for example when its status is no longer
            // downloading; the full refresh inside pruning covers that.
            removeFinishedDownloads();
        } else if (event.action.equals("end")) {
            Integer pos = FileDownloadService.activeDownloads.indexOf(event.downloadItem);
            FileDownloadService.activeDownloads.remove(event.downloadItem);
            removeFinishedDownloads();
            adapter.notifyDataSetChanged();

        } else if (event.action.equals("progress")) {
            Integer pos = FileDownloadService.activeDownloads.indexOf(event.downloadItem);
            // Progress for a download not in the list is ignored instead of notifying position -1.
            if(pos > -1){
                adapter.notifyItemChanged(FileDownloadService.activeDownloads.indexOf(event.downloadItem));
            }
        }
        updateEmptyMessage();
    }

    private void updateEmptyMessage(){
        if(FileDownloadService.activeDownloads.size() > 0){
            txtViewEmptyMessage.setVisibility(View.GONE);
        }else{
            txtViewEmptyMessage.setVisibility(View.VISIBLE);
        }
    }

    private void removeFinishedDownloads(){
        ArrayList<Mp3DownloadItem> finishedItems = new ArrayList<>();
        for (int i = 0; i < FileDownloadService.activeDownloads.size(); i++) {
            Mp3DownloadItem item = FileDownloadService.activeDownloads.get(i);
            // The cast truncates progress: 99.6 becomes 99 and the entry stays, while 100.0
            // becomes 100 and it is removed.
            if(item.status != DownloadStatus.Status.DOWNLOADING.getStatusInfo().id || (int) item.progress == 100) {
                finishedItems.add(item);
            }
        }
        // Removal happens after the scan, so the indexed loop above never sees the list shrink.
        for (int i = 0; i < finishedItems.size(); i++) {
            FileDownloadService.activeDownloads.remove(finishedItems.get(i));
        }
        // With no adapter yet, nothing can be notified, so the call is only logged.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }else{
            Log.i(logTag, "musicDownloadingItemAdapter is null");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume prunes finished entries before the list is shown again.
        removeFinishedDownloads();
    }

}
