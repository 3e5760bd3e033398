package com.galrabex.beyranmscplyr.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.others.AppUtils;

/**
 * Shown instead of the main screen when this app is banned: it points the user to the new app
 * named in the "new_app_package_name" extra.
 */
public class BanndErrrActvty extends SlideAnimationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_error);

        final String newAppPackageName = getIntent().getStringExtra("new_app_package_name");
        String bannedDate = getIntent().getStringExtra("banned_date");

        // The date comes from the remote status and may be missing or empty.
        String message = getString(R.string.text_banned_message);
        if (bannedDate != null && !bannedDate.isEmpty()) {
            message = message + "\n" + bannedDate;
        }
        TextView txtViewBannedMessage = findViewById(R.id.txtViewBannedMessage);
        txtViewBannedMessage.setText(message);

        Button btnOpenNewApp = findViewById(R.id.btnOpenNewApp);
        btnOpenNewApp.setText(R.string.word_open_new_app);
        btnOpenNewApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openAppInStore(BanndErrrActvty.this, newAppPackageName);
            }
        });
    }
}
