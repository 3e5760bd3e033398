/*
 * Shows a list of apps and opens each one's store page when it is tapped. The list lives in the
 * static appList, which every instance shares. onCreateView binds the views, creates the database
 * helpers, and hands appList to a new adapter. loadApps then fills appList in place, either from a
 * cached "our_apps" setting that is recent enough or from the Firebase "our_apps" node. A Firebase
 * result is written back to the cache. Tapping a row builds a store intent from the row's
 * app_package_name, falls back to a web URL if needed, and logs an analytics event.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.item_models.AppSetting;
import com.galrabex.beyranmscplyr.item_models.AppSettingRepository;
import com.galrabex.beyranmscplyr.others.DatabaseHelper;
import com.galrabex.beyranmscplyr.others.DateUtils;
import com.galrabex.beyranmscplyr.others.OurAppsItemAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class OurAppsFragment extends Fragment {
    /**
     * Static, so it outlives this fragment. Once it holds items, later instances skip loading
     * entirely. loadApps adds to this same object instead of replacing it, because the adapter was
     * built with this reference and is only asked to refresh.
     */
    public static List<JSONObject> appList = new ArrayList<>();
    public final String tag = OurAppsFragment.class.getName();

    @BindView(R.id.recyclerViewOurApps)
    RecyclerView recyclerViewOurApps;
    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;
    AppSettingRepository appSettingDataSource;
    OurAppsItemAdapter.ItemClickListener itemClickListener;
    OurAppsItemAdapter adapter;

    private DatabaseHelper databaseHelper;

    public OurAppsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_our_apps, container, false);
        // Binding must happen before setupRecyclerView and loadApps, since both touch
        // recyclerViewOurApps and txtViewEmptyMessage, which are null until bound.
        ButterKnife.bind(this, rootView);

        databaseHelper = new DatabaseHelper(getActivity().getApplicationContext());
        appSettingDataSource = new AppSettingRepository(getActivity().getApplicationContext());
        // The adapter has to exist before loadApps, because the cache path calls
        // adapter.refreshItems synchronously inside loadApps.
        setupRecyclerView();
        loadApps();


        return rootView;
    }

    private void setupRecyclerView() {
        itemClickListener = new OurAppsItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, JSONObject item) {
                try {
                    // getString throws JSONException when the key is absent. The outer catch only
                    // prints it, so such a tap opens nothing and tracks nothing.
                    String appPackageName = item.getString("app_package_name");
                    Uri rateUrl = Uri.parse("market://details?id=" + appPackageName);
                    Uri genericUrl = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUrl);

                    // NO_HISTORY keeps the store screen off the back stack once the user leaves
                    // it.
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    // A market: URI needs an app that handles it. If none does,
                    // ActivityNotFoundException is caught and the https page is opened instead, so
                    // a browser can show it.
                    try {
                        getActivity().startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, genericUrl));
                    }

                    MyApplication.getInstance().trackEvent("OurApps", "OpenOurApp", appPackageName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        adapter = new OurAppsItemAdapter(getActivity(), appList, itemClickListener, R.layout.list_item_our_app);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewOurApps.setLayoutManager(mLayoutManager);
        recyclerViewOurApps.setItemAnimator(new DefaultItemAnimator());

        recyclerViewOurApps.setAdapter(adapter);
    }

    private void loadApps() {
        // With items already present from an earlier instance in this process, only the empty
        // message is hidden and nothing is reloaded. If Firebase is disabled and the list is
        // empty, nothing loads and the message stays visible.
        if (appList != null && appList.size() > 0)
            txtViewEmptyMessage.setVisibility(View.GONE);
        else {
            if (AppConfig.isFirebaseEnabled) {
                try {
                    // When the stored setting reports isNew(), getFromFirebase stays true, so a
                    // first run always fetches remotely.
                    AppSetting appSettingFirebaseOurApps = appSettingDataSource.getSetting(databaseHelper, "our_apps");
                    boolean getFromFirebase = true;

                    // Use the cached list unless it is older than the configured number of hours
                    if (!appSettingFirebaseOurApps.isNew()) {
                        Date nowDateObj = new Date();
                        // Age is measured from updateDate when it is set and from insertDate
                        // otherwise, both read as epoch milliseconds. For example, with cacheHours
                        // 24, an age of 30 hours gives 30 > 24 and fetches again, while 10 hours
                        // keeps the cache. An age of exactly 24 still uses the cache.
                        Date updateDateObj = new Date((appSettingFirebaseOurApps.updateDate == null) ? appSettingFirebaseOurApps.insertDate : appSettingFirebaseOurApps.updateDate);
                        long diff = DateUtils.diffInUnits(nowDateObj, updateDateObj, TimeUnit.HOURS);
                        if (diff > AppConfig.cacheHours)
                            getFromFirebase = true;
                        else
                            getFromFirebase = false;
                    }

                    if (!getFromFirebase) {
                        // The cached text is the JSON array written after a remote fetch. If it
                        // fails to parse, the outer catch leaves the list empty and the message
                        // showing.
                        JSONArray itemsAsJsonArray = new JSONArray(appSettingFirebaseOurApps.getValue(""));
                        for (int i = 0; i < itemsAsJsonArray.length(); i++) {
                            appList.add(itemsAsJsonArray.getJSONObject(i));
                        }
                        txtViewEmptyMessage.setVisibility(View.GONE);
                        adapter.refreshItems();
                    } else {
                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        // A single-value listener reads the node once and gets no later updates.
                        // orderByChild("order") hands the children over sorted by their order
                        // field.
                        database.getReference().child("our_apps").orderByChild("order").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                try {
                                    // The cast expects the node to arrive as a list of string
                                    // maps. Any other shape throws inside this try and ends in the
                                    // catch below.
                                    ArrayList<HashMap<String, String>> remoteApps = (ArrayList<HashMap<String, String>>) dataSnapshot.getValue();
                                    // Another screen's answer may have filled the shared list already.
                                    appList.clear();
                                    for (HashMap<String, String> remoteApp : remoteApps) {
                                        appList.add(new JSONObject(remoteApp));
                                    }
                                    txtViewEmptyMessage.setVisibility(View.GONE);
                                    adapter.refreshItems();
                                    // Saving the fresh list as JSON text refreshes the setting's
                                    // age, so loads within the next cacheHours take the cache
                                    // path.
                                    appSettingDataSource.saveSetting(databaseHelper, "our_apps", new JSONArray(appList).toString());
                                } catch (Exception ex) {
                                    // Even on failure the message is hidden, so the user sees an
                                    // empty list rather than the empty message.
                                    txtViewEmptyMessage.setVisibility(View.GONE);
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under the full class name held in tag.
        MyApplication.getInstance().trackScreen(tag);
    }
}
