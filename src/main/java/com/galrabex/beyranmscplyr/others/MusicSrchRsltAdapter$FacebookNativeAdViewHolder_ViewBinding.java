package com.galrabex.beyranmscplyr.others;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.galrabex.beyranmscplyr.R;

public class MusicSrchRsltAdapter$FacebookNativeAdViewHolder_ViewBinding implements Unbinder {
    private MusicSrchRsltAdapter.FacebookNativeAdViewHolder target;

    public MusicSrchRsltAdapter$FacebookNativeAdViewHolder_ViewBinding(MusicSrchRsltAdapter.FacebookNativeAdViewHolder target, View source) {
        this.target = target;

        target.nativeAdContainer = butterknife.a.b_2.a(source, R.id.linearLayoutContainerNativeAd, "field 'nativeAdContainer'", LinearLayout.class);
    }
}
