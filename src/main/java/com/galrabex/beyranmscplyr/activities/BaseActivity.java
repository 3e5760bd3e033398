/*
 * Base screen for shared startup in every subclass. onCreate starts the StartApp ad SDK with the
 * app id from string resources, turns off its splash ad, and applies the configured language when
 * one is set. attachBaseContext wraps the context with Calligraphy so the font styling reaches
 * every view.
 */
package com.galrabex.beyranmscplyr.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.others.AppUtils;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //start app
        StartAppSDK.init(this, getString(R.string.startapp_app_id), true);

        StartAppAd.disableSplash();


        //set locale
        if (AppConfig.languageCode != null)
            AppUtils.setAppLanguage(getApplicationContext(), AppConfig.languageCode);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        //use font on whole app
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
