/*
 * Connects MusicSearchFragment to its inflated layout. The constructor looks up each view by id,
 * casts it into the matching fragment field, and hooks three buttons and the container to the
 * fragment's handlers. It keeps those four views so unbind can remove the listeners it set. unbind
 * clears the fragment's view fields, and a second call throws because target is already null.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.galrabex.beyranmscplyr.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MusicSearchFragment_ViewBinding implements Unbinder {
  private MusicSearchFragment target;

  /**
   * Kept only so unbind can detach the listener attached to this view; the same holds for the
   * three view fields below.
   */
  private View searchClickView;

  private View nextPageClickView;

  private View sourceClickView;

  private View layoutTouchView;

  @SuppressLint("ClickableViewAccessibility")
  public MusicSearchFragment_ViewBinding(final MusicSearchFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming its description string, when the id is absent from the layout, so
    // binding fails on a layout missing any of these views.
    target.editTextQ = Utils.findRequiredViewAsType(source, R.id.editTextQ, "field 'editTextQ'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onClickBtnSearch'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", ImageButton.class);
    searchClickView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has run on the main thread, so a quick double tap starts one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNextPage, "field 'btnNextPage' and method 'onClickBtnNextPage'");
    target.btnNextPage = Utils.castView(view, R.id.btnNextPage, "field 'btnNextPage'", Button.class);
    nextPageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnNextPage();
      }
    });
    target.recyclerViewSearchResult = Utils.findRequiredViewAsType(source, R.id.recyclerViewSearchResult, "field 'recyclerViewSearchResult'", RecyclerView.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    target.linearLayoutLoadingContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutLoadingContainer, "field 'linearLayoutLoadingContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnOpenSelectSourcePopup, "field 'btnOpenSelectSourcePopup' and method 'onClickBtnOpenSelectSourcePopup'");
    target.btnOpenSelectSourcePopup = Utils.castView(view, R.id.btnOpenSelectSourcePopup, "field 'btnOpenSelectSourcePopup'", Button.class);
    sourceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnOpenSelectSourcePopup();
      }
    });
    target.relativeLayoutContainerSearch = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerSearch, "field 'relativeLayoutContainerSearch'", RelativeLayout.class);
    target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutContainer, "field 'layoutContainer' and method 'onClickLayoutContainer'");
    target.layoutContainer = Utils.castView(view, R.id.layoutContainer, "field 'layoutContainer'", RelativeLayout.class);
    layoutTouchView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The fragment's return value is passed through; it always returns true, so the container
        // consumes every touch.
        return target.onClickLayoutContainer(p0, p1);
      }
    });
    target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.imageViewLogo, "field 'imageViewLogo'", ImageView.class);
    target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    MusicSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind fails at the check above before touching any
    // view.
    this.target = null;

    target.editTextQ = null;
    target.btnSearch = null;
    target.btnNextPage = null;
    target.recyclerViewSearchResult = null;
    target.avi = null;
    target.linearLayoutLoadingContainer = null;
    target.btnOpenSelectSourcePopup = null;
    target.relativeLayoutContainerSearch = null;
    target.bannerAdViewContainer = null;
    target.layoutContainer = null;
    target.imageViewLogo = null;
    target.txtViewEmptyMessage = null;
    target.adView = null;

    // Removing the listeners stops these views from holding the fragment through them.
    searchClickView.setOnClickListener(null);
    searchClickView = null;
    nextPageClickView.setOnClickListener(null);
    nextPageClickView = null;
    sourceClickView.setOnClickListener(null);
    sourceClickView = null;
    layoutTouchView.setOnTouchListener(null);
    layoutTouchView = null;
  }
}
