package com.galrabex.beyranmscplyr.others;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrabex.beyranmscplyr.R;

/**
 * Each field is bound to the view whose id has the same name in list_item_mp3_downloaded_item. All
 * seven ids must exist in that layout, and renaming a field or an id must be reflected here.
 */
public class MusicDownloadedItemAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private MusicDownloadedItemAdapter.MyViewHolder target;

  public MusicDownloadedItemAdapter$MyViewHolder_ViewBinding(MusicDownloadedItemAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.txtViewMusicName = Utils.a(source, R.id.txtViewMusicName, "field 'txtViewMusicName'", TextView.class);
    target.txtViewArtistFullName = Utils.a(source, R.id.txtViewArtistFullName, "field 'txtViewArtistFullName'", TextView.class);
    target.txtViewDuration = Utils.a(source, R.id.txtViewDuration, "field 'txtViewDuration'", TextView.class);
    target.imageButtonOpenOptionsMenu = Utils.a(source, R.id.imageButtonOpenOptionsMenu, "field 'imageButtonOpenOptionsMenu'", ImageButton.class);
    target.linearLayoutDownloadedItemContainer = Utils.a(source, R.id.linearLayoutDownloadedItemContainer, "field 'linearLayoutDownloadedItemContainer'", LinearLayout.class);
    target.imageButtonPlayMusic = Utils.a(source, R.id.imageButtonPlayMusic, "field 'imageButtonPlayMusic'", ImageButton.class);
    target.imageButtonPauseMusic = Utils.a(source, R.id.imageButtonPauseMusic, "field 'imageButtonPauseMusic'", ImageButton.class);
  }
}
