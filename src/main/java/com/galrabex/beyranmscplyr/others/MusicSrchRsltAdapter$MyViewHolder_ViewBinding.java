/*
 * Fills the six view fields of a search result row holder from the row view, and clears them on
 * unbind. The constructor must run before any field is read, and unbind may run once only; a
 * second call throws IllegalStateException.
 */
package com.galrabex.beyranmscplyr.others;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.galrabex.beyranmscplyr.R;

public class MusicSrchRsltAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private MusicSrchRsltAdapter.MyViewHolder target;

    public MusicSrchRsltAdapter$MyViewHolder_ViewBinding(MusicSrchRsltAdapter.MyViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has another type, so
        // the row layout must hold all six views with these types.
        target.txtViewMusicName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtViewMusicName, "field 'txtViewMusicName'", TextView.class);
        target.txtViewArtistFullName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtViewArtistFullName, "field 'txtViewArtistFullName'", TextView.class);
        target.txtViewDuration = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtViewDuration, "field 'txtViewDuration'", TextView.class);
        target.imageButtonDownload = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imageButtonDownload, "field 'imageButtonDownload'", ImageButton.class);
        target.imageButtonPlayMusic = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imageButtonPlayMusic, "field 'imageButtonPlayMusic'", ImageButton.class);
        target.imageButtonPauseMusic = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imageButtonPauseMusic, "field 'imageButtonPauseMusic'", ImageButton.class);
    }

    @Override
    public void unbind() {
        MusicSrchRsltAdapter.MyViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so any later unbind fails the check above instead
        // of touching the holder again.
        this.target = null;

        target.txtViewMusicName = null;
        target.txtViewArtistFullName = null;
        target.txtViewDuration = null;
        target.imageButtonDownload = null;
        target.imageButtonPlayMusic = null;
        target.imageButtonPauseMusic = null;
    }
}
