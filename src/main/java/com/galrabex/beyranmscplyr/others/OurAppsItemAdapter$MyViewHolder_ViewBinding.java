package com.galrabex.beyranmscplyr.others;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.galrabex.beyranmscplyr.R;

public class OurAppsItemAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private OurAppsItemAdapter.MyViewHolder target;

    public OurAppsItemAdapter$MyViewHolder_ViewBinding(OurAppsItemAdapter.MyViewHolder target, View source) {
        this.target = target;

        target.txtViewAppName = butterknife.a.b_2.a(source, R.id.txtViewAppName, "field 'txtViewAppName'", TextView.class);
        target.txtViewDescription = butterknife.a.b_2.a(source, R.id.txtViewDescription, "field 'txtViewDescription'", TextView.class);
        target.linearLayoutItemContainer = butterknife.a.b_2.a(source, R.id.linearLayoutItemContainer, "field 'linearLayoutItemContainer'", LinearLayout.class);
        target.imageViewItemImage = butterknife.a.b_2.a(source, R.id.imageViewItemImage, "field 'imageViewItemImage'", ImageView.class);
    }
}
