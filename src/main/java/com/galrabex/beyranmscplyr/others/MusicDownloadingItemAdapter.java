/*
 * Shows the list of songs still downloading, one row each with title, artist, duration, a
 * percentage, a progress bar and a downloaded-of-total size. Rows are read straight from the
 * shared item list at bind time, so the caller refreshes them by changing items and notifying the
 * adapter.
 */
package com.galrabex.beyranmscplyr.others;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.item_models.Mp3DownloadItem;

import java.text.DecimalFormat;
import java.util.List;

public class MusicDownloadingItemAdapter extends RecyclerView.Adapter<MusicDownloadingItemAdapter.MyViewHolder> {
    Activity activity;
    Context context;
    private List<Mp3DownloadItem> items;


    public MusicDownloadingItemAdapter(Activity activity, List<Mp3DownloadItem> items) {
        this.activity = activity;
        // Only the application context is kept for use; the activity itself is stored but not read
        // in this class.
        this.context = activity.getApplicationContext();
        this.items = items;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_mp3_downloading_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Mp3DownloadItem item = items.get(position);

        holder.txtViewMusicName.setText(item.title);
        holder.txtViewArtistFullName.setText(item.artist);
        holder.txtViewDuration.setText(item.durationText);

        // Progress is truncated, not rounded, for both the text and the bar, so 99.9 shows as 99%.
        holder.txtViewProgresspercent.setText(String.valueOf((int)item.progress) + "%");
        holder.progressBarDownloadingPercent.setMax(100);
        holder.progressBarDownloadingPercent.setProgress((int)item.progress);
        //download item indicator
        DecimalFormat df = new DecimalFormat("0.0#");
        // The item's id is used as the total size in bytes here. With id 3145728 and progress 25,
        // totalMb is 3.0 and downloadedMb is 0.75, so the row reads 0.75/3.0MB; the pattern keeps
        // one to two decimals.
        double downloadedMb = (item.id / (1024.0 * 1024.0)) * (item.progress/100f);
        double totalMb = (item.id / (1024.0 * 1024.0));
        holder.txtViewDownloadedSize.setText(df.format(downloadedMb) + "/" + df.format(totalMb) + "MB");

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the six views of one downloading row, bound by field annotation when the holder is
     * built.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.txtViewMusicName)
        public TextView txtViewMusicName;
        @BindView(R.id.txtViewArtistFullName)
        public TextView txtViewArtistFullName;
        @BindView(R.id.txtViewDuration)
        public TextView txtViewDuration;
        @BindView(R.id.txtViewProgresspercent)
        public TextView txtViewProgresspercent;
        @BindView(R.id.txtViewDownloadedSize)
        public TextView txtViewDownloadedSize;
        @BindView(R.id.progressBarDownloadingPercent)
        public ProgressBar progressBarDownloadingPercent;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
