/*
 * Connects a MainMainMainActivity to the views of its inflated layout. The constructor looks up
 * each required view by id, casts it, stores it in the activity's fields, and wires the two close
 * buttons to the activity's click handlers. unbind reverses this by nulling those fields and
 * detaching the listeners, and may run only once per binding. The constructor must run after the
 * layout exists and before the activity reads these fields.
 */
package com.galrabex.beyranmscplyr.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.galrabex.beyranmscplyr.R;

public class MainMainMainActivity_ViewBinding implements Unbinder {
    private MainMainMainActivity target;

    /**
     * Kept only so unbind can remove the click listener from the loading close button.
     */
    private View viewCloseAdvertisementLoading;

    /**
     * Kept only so unbind can remove the click listener from the close button.
     */
    private View viewCloseAdvertisement;

    /**
     * Utils.findRequiredView throws if an id is absent from source, and the quoted text names the
     * field and handler in that error. A layout missing any of these ids therefore fails here, not
     * later through a null field.
     */
    public MainMainMainActivity_ViewBinding(final MainMainMainActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.imageButtonDownloadForAnimation = Utils.findRequiredViewAsType(source, R.id.imageButtonDownloadForAnimation, "field 'imageButtonDownloadForAnimation'", ImageButton.class);
        target.relativeLayoutContainerCustomAdvertisement = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerCustomAdvertisement, "field 'relativeLayoutContainerCustomAdvertisement'", RelativeLayout.class);
        target.imageViewCustomAdvertisement = Utils.findRequiredViewAsType(source, R.id.imageViewCustomAdvertisement, "field 'imageViewCustomAdvertisement'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.imageButtonCloseAdvertisement, "field 'imageButtonCloseAdvertisement' and method 'onClickImageButtonCloseAdvertisement'");
        target.imageButtonCloseAdvertisement = Utils.castView(view, R.id.imageButtonCloseAdvertisement, "field 'imageButtonCloseAdvertisement'", ImageButton.class);
        viewCloseAdvertisement = view;
        // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
        // thread, so a quick double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickImageButtonCloseAdvertisement();
            }
        });
        view = Utils.findRequiredView(source, R.id.imageButtonCloseAdvertisementLoading, "field 'imageButtonCloseAdvertisementLoading' and method 'onClickImageButtonCloseAdvertisementLoading'");
        target.imageButtonCloseAdvertisementLoading = Utils.castView(view, R.id.imageButtonCloseAdvertisementLoading, "field 'imageButtonCloseAdvertisementLoading'", ImageButton.class);
        viewCloseAdvertisementLoading = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickImageButtonCloseAdvertisementLoading();
            }
        });
        target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
        target.relativeLayoutContainerAdvertisementLoading = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerAdvertisementLoading, "field 'relativeLayoutContainerAdvertisementLoading'", RelativeLayout.class);
        target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind() {
        MainMainMainActivity target = this.target;
        // Clearing target first makes a second unbind call fail with this exception instead of
        // touching the views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tabs = null;
        target.viewPager = null;
        target.imageButtonDownloadForAnimation = null;
        target.relativeLayoutContainerCustomAdvertisement = null;
        target.imageViewCustomAdvertisement = null;
        target.imageButtonCloseAdvertisement = null;
        target.imageButtonCloseAdvertisementLoading = null;
        target.bannerAdViewContainer = null;
        target.relativeLayoutContainerAdvertisementLoading = null;
        target.adView = null;

        // The anonymous listeners capture target, so detaching them drops those references along
        // with the views.
        viewCloseAdvertisement.setOnClickListener(null);
        viewCloseAdvertisement = null;
        viewCloseAdvertisementLoading.setOnClickListener(null);
        viewCloseAdvertisementLoading = null;
    }
}
