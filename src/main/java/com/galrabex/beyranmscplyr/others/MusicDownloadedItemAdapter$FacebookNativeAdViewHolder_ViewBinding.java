/*
 * Binds the ad row holder's container field to its view in a row and clears it again; unbind may
 * follow construction only once.
 */
package com.galrabex.beyranmscplyr.others;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrabex.beyranmscplyr.R;

public class MusicDownloadedItemAdapter$FacebookNativeAdViewHolder_ViewBinding implements Unbinder {
  private MusicDownloadedItemAdapter.FacebookNativeAdViewHolder target;

  public MusicDownloadedItemAdapter$FacebookNativeAdViewHolder_ViewBinding(MusicDownloadedItemAdapter.FacebookNativeAdViewHolder target, View source) {
    this.target = target;

    // Fails at bind time if the row layout lacks this id or the view there is not a LinearLayout.
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutContainerNativeAd, "field 'nativeAdContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MusicDownloadedItemAdapter.FacebookNativeAdViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nativeAdContainer = null;
  }
}
