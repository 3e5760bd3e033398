/*
 * Fills the four view fields of an app list row holder from the row view and clears them on
 * unbind. Whatever layout the adapter inflates must contain all four ids with these view types.
 */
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

        // A missing id or a view of another type makes the lookup throw, naming the field in its
        // message.
        target.txtViewAppName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtViewAppName, "field 'txtViewAppName'", TextView.class);
        target.txtViewDescription = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtViewDescription, "field 'txtViewDescription'", TextView.class);
        target.linearLayoutItemContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.linearLayoutItemContainer, "field 'linearLayoutItemContainer'", LinearLayout.class);
        target.imageViewItemImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imageViewItemImage, "field 'imageViewItemImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        OurAppsItemAdapter.MyViewHolder target = this.target;
        // Only one unbind is allowed per binding; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtViewAppName = null;
        target.txtViewDescription = null;
        target.linearLayoutItemContainer = null;
        target.imageViewItemImage = null;
    }
}
