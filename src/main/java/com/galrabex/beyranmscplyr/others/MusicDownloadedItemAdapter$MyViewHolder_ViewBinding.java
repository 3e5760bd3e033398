/*
 * Fills the seven view fields of a downloaded-song row holder from a row view, and clears them
 * again on unbind. The constructor looks up each id in the given source view, so the row layout
 * must contain every one of them with a matching widget type. Unbind may run only once, since the
 * first call drops the holder reference and a second one throws.
 */
package com.galrabex.beyranmscplyr.others;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrabex.beyranmscplyr.R;

public class MusicDownloadedItemAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private MusicDownloadedItemAdapter.MyViewHolder target;

  public MusicDownloadedItemAdapter$MyViewHolder_ViewBinding(MusicDownloadedItemAdapter.MyViewHolder target, View source) {
    this.target = target;

    // The quoted field name is only used in the error raised when this id is missing or has
    // another type.
    target.txtViewMusicName = Utils.findRequiredViewAsType(source, R.id.txtViewMusicName, "field 'txtViewMusicName'", TextView.class);
    target.txtViewArtistFullName = Utils.findRequiredViewAsType(source, R.id.txtViewArtistFullName, "field 'txtViewArtistFullName'", TextView.class);
    target.txtViewDuration = Utils.findRequiredViewAsType(source, R.id.txtViewDuration, "field 'txtViewDuration'", TextView.class);
    target.imageButtonOpenOptionsMenu = Utils.findRequiredViewAsType(source, R.id.imageButtonOpenOptionsMenu, "field 'imageButtonOpenOptionsMenu'", ImageButton.class);
    target.linearLayoutDownloadedItemContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutDownloadedItemContainer, "field 'linearLayoutDownloadedItemContainer'", LinearLayout.class);
    target.imageButtonPlayMusic = Utils.findRequiredViewAsType(source, R.id.imageButtonPlayMusic, "field 'imageButtonPlayMusic'", ImageButton.class);
    target.imageButtonPauseMusic = Utils.findRequiredViewAsType(source, R.id.imageButtonPauseMusic, "field 'imageButtonPauseMusic'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MusicDownloadedItemAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that a repeated unbind stops at the check
    // above instead of touching the holder again.
    this.target = null;

    target.txtViewMusicName = null;
    target.txtViewArtistFullName = null;
    target.txtViewDuration = null;
    target.imageButtonOpenOptionsMenu = null;
    target.linearLayoutDownloadedItemContainer = null;
    target.imageButtonPlayMusic = null;
    target.imageButtonPauseMusic = null;
  }
}
