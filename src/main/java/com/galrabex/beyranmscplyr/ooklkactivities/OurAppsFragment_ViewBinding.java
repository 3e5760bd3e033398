/*
 * Fills the fragment's two view fields from the inflated layout and clears them again on unbind.
 * Utils.findRequiredViewAsType throws, naming the field, when an id is missing or has the wrong
 * view type.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrabex.beyranmscplyr.R;

public class OurAppsFragment_ViewBinding implements Unbinder {
  private OurAppsFragment target;

  public OurAppsFragment_ViewBinding(OurAppsFragment target, View source) {
    this.target = target;

    target.recyclerViewOurApps = Utils.findRequiredViewAsType(source, R.id.recyclerViewOurApps, "field 'recyclerViewOurApps'", RecyclerView.class);
    target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    OurAppsFragment target = this.target;
    // A second unbind call throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewOurApps = null;
    target.txtViewEmptyMessage = null;
  }
}
