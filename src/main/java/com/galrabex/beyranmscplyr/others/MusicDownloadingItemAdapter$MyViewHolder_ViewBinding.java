/*
 * Fills the six view fields of an in-progress download row holder from a row view and clears them
 * on unbind. Each lookup needs its id present in the row layout with the named widget type, or
 * binding fails at once. Unbind works once per binding, after which the holder no longer points at
 * any of its views.
 */
package com.galrabex.beyranmscplyr.others;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrabex.beyranmscplyr.R;

public class MusicDownloadingItemAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private MusicDownloadingItemAdapter.MyViewHolder target;

  public MusicDownloadingItemAdapter$MyViewHolder_ViewBinding(MusicDownloadingItemAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.txtViewMusicName = Utils.findRequiredViewAsType(source, R.id.txtViewMusicName, "field 'txtViewMusicName'", TextView.class);
    target.txtViewArtistFullName = Utils.findRequiredViewAsType(source, R.id.txtViewArtistFullName, "field 'txtViewArtistFullName'", TextView.class);
    target.txtViewDuration = Utils.findRequiredViewAsType(source, R.id.txtViewDuration, "field 'txtViewDuration'", TextView.class);
    // The progress bar must be a ProgressBar in the layout; a different widget under this id makes
    // the lookup throw.
    target.progressBarDownloadingPercent = Utils.findRequiredViewAsType(source, R.id.progressBarDownloadingPercent, "field 'progressBarDownloadingPercent'", ProgressBar.class);
    target.txtViewProgresspercent = Utils.findRequiredViewAsType(source, R.id.txtViewProgresspercent, "field 'txtViewProgresspercent'", TextView.class);
    target.txtViewDownloadedSize = Utils.findRequiredViewAsType(source, R.id.txtViewDownloadedSize, "field 'txtViewDownloadedSize'", TextView.class);
  }

  @Override
  public void unbind() {
    MusicDownloadingItemAdapter.MyViewHolder target = this.target;
    // A second unbind lands here because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtViewMusicName = null;
    target.txtViewArtistFullName = null;
    target.txtViewDuration = null;
    target.progressBarDownloadingPercent = null;
    target.txtViewProgresspercent = null;
    target.txtViewDownloadedSize = null;
  }
}
