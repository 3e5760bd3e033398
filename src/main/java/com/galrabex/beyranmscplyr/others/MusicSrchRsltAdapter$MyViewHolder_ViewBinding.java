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

        // The quoted field name labels which target field this lookup fills.
        target.txtViewMusicName = butterknife.a.b_2.a(source, R.id.txtViewMusicName, "field 'txtViewMusicName'", TextView.class);
        target.txtViewArtistFullName = butterknife.a.b_2.a(source, R.id.txtViewArtistFullName, "field 'txtViewArtistFullName'", TextView.class);
        target.txtViewDuration = butterknife.a.b_2.a(source, R.id.txtViewDuration, "field 'txtViewDuration'", TextView.class);
        target.imageButtonDownload = butterknife.a.b_2.a(source, R.id.imageButtonDownload, "field 'imageButtonDownload'", ImageButton.class);
        target.imageButtonPlayMusic = butterknife.a.b_2.a(source, R.id.imageButtonPlayMusic, "field 'imageButtonPlayMusic'", ImageButton.class);
        target.imageButtonPauseMusic = butterknife.a.b_2.a(source, R.id.imageButtonPauseMusic, "field 'imageButtonPauseMusic'", ImageButton.class);
    }
}
