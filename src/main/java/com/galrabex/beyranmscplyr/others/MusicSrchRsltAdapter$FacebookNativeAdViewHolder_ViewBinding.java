/*
 * Ties the native ad row holder to its layout: the constructor finds the container by id and
 * stores it on the holder, and unbind clears it again, one time only.
 */
package com.galrabex.beyranmscplyr.others;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.galrabex.beyranmscplyr.R;

public class MusicSrchRsltAdapter$FacebookNativeAdViewHolder_ViewBinding implements Unbinder {
    private MusicSrchRsltAdapter.FacebookNativeAdViewHolder target;

    public MusicSrchRsltAdapter$FacebookNativeAdViewHolder_ViewBinding(MusicSrchRsltAdapter.FacebookNativeAdViewHolder target, View source) {
        this.target = target;

        target.nativeAdContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.linearLayoutContainerNativeAd, "field 'nativeAdContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MusicSrchRsltAdapter.FacebookNativeAdViewHolder target = this.target;
        // A second unbind throws, since target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nativeAdContainer = null;
    }
}
