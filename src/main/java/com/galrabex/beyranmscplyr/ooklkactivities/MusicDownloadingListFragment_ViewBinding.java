/*
 * Binds MusicDownloadingListFragment's list, empty message, banner container and ad view to views
 * found by resource id in the inflated layout. unbind nulls the same fields and may run only once.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.galrabex.beyranmscplyr.R;

public class MusicDownloadingListFragment_ViewBinding implements Unbinder {
  private MusicDownloadingListFragment target;

  public MusicDownloadingListFragment_ViewBinding(MusicDownloadingListFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the message names the
    // field it was meant for.
    target.recyclerViewDownloadingList = Utils.findRequiredViewAsType(source, R.id.recyclerViewDownloadingList, "field 'recyclerViewDownloadingList'", RecyclerView.class);
    target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
    target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    MusicDownloadingListFragment target = this.target;
    // A second unbind call throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewDownloadingList = null;
    target.txtViewEmptyMessage = null;
    target.bannerAdViewContainer = null;
    target.adView = null;
  }
}
