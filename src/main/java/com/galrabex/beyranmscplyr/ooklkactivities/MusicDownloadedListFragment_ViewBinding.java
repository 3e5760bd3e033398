/*
 * Binds MusicDownloadedListFragment's view fields to views found by resource id in the inflated
 * layout, and routes clicks on the delete button to onClickFabDeleteSelectedItems. unbind reverses
 * this by nulling the fields and detaching the listener, and may run only once.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.galrabex.beyranmscplyr.R;

public class MusicDownloadedListFragment_ViewBinding implements Unbinder {
  private MusicDownloadedListFragment target;

  private View fabView;

  public MusicDownloadedListFragment_ViewBinding(final MusicDownloadedListFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the message names the
    // field it was meant for.
    target.recyclerViewDownloadingList = Utils.findRequiredViewAsType(source, R.id.recyclerViewDownloadingList, "field 'recyclerViewDownloadingList'", RecyclerView.class);
    target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
    target.editTextQ = Utils.findRequiredViewAsType(source, R.id.editTextQ, "field 'editTextQ'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fabDeleteSelectedItems, "field 'floatingActionButton' and method 'onClickFabDeleteSelectedItems'");
    target.floatingActionButton = Utils.castView(view, R.id.fabDeleteSelectedItems, "field 'floatingActionButton'", FloatingActionButton.class);
    // Kept so unbind can detach the click listener after the target field is nulled.
    fabView = view;
    // The debouncing listener ignores quick repeated clicks, so a double tap opens one confirm
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFabDeleteSelectedItems();
      }
    });
    target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    MusicDownloadedListFragment target = this.target;
    // A second unbind call throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewDownloadingList = null;
    target.txtViewEmptyMessage = null;
    target.editTextQ = null;
    target.floatingActionButton = null;
    target.bannerAdViewContainer = null;
    target.adView = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
