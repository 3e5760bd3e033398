package com.galrabex.beyranmscplyr.others;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrabex.beyranmscplyr.R;

/**
 * Binds the six fields to views of the same id names in list_item_mp3_downloading_item. Renaming a
 * field or an id must be reflected here.
 */
public class MusicDownloadingItemAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private MusicDownloadingItemAdapter.MyViewHolder target;

  public MusicDownloadingItemAdapter$MyViewHolder_ViewBinding(MusicDownloadingItemAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.txtViewMusicName = Utils.a(source, R.id.txtViewMusicName, "field 'txtViewMusicName'", TextView.class);
    target.txtViewArtistFullName = Utils.a(source, R.id.txtViewArtistFullName, "field 'txtViewArtistFullName'", TextView.class);
    target.txtViewDuration = Utils.a(source, R.id.txtViewDuration, "field 'txtViewDuration'", TextView.class);
    target.progressBarDownloadingPercent = Utils.a(source, R.id.progressBarDownloadingPercent, "field 'progressBarDownloadingPercent'", ProgressBar.class);
    target.txtViewProgresspercent = Utils.a(source, R.id.txtViewProgresspercent, "field 'txtViewProgresspercent'", TextView.class);
    target.txtViewDownloadedSize = Utils.a(source, R.id.txtViewDownloadedSize, "field 'txtViewDownloadedSize'", TextView.class);
  }
}
