/*
 * Shows the downloaded tracks in a list that can be searched and multi-selected for deletion.
 * loadItems fills the shared items list from database records with the downloaded status, and the
 * adapter draws that same list. It adds null slots where the adapter reserves ad positions. Text
 * typed into editTextQ, or into the toolbar SearchView (which copies its text there), reloads the
 * list filtered by that query. EventBus events received between onStart and onStop add finished
 * downloads, remove deleted rows, mark the playing track and reload after an import; a finished
 * download, a file deletion or a multi-delete also pushes the list to the player service.
 * Selecting rows opens a contextual action mode whose callback shows the delete button and clears
 * the selection when it closes.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdView;
import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.item_models.DownloadRecord;
import com.galrabex.beyranmscplyr.item_models.DownloadStatus;
import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.item_models.Mp3DownloadItem;
import com.galrabex.beyranmscplyr.others.DatabaseHelper;
import com.galrabex.beyranmscplyr.others.DateUtils;
import com.galrabex.beyranmscplyr.others.DownloadEvent;
import com.galrabex.beyranmscplyr.others.MusicDownloadedItemAdapter;
import com.galrabex.beyranmscplyr.others.MusicPlayerService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MusicDownloadedListFragment extends Fragment {

    @BindView(R.id.recyclerViewDownloadingList)
    RecyclerView recyclerViewDownloadingList;

    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;

    @BindView(R.id.editTextQ)
    EditText editTextQ;

    @BindView(R.id.fabDeleteSelectedItems)
    FloatingActionButton floatingActionButton;

    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;

    @BindView(R.id.adView)
    AdView adView;

    MusicDownloadedItemAdapter adapter;
    /**
     * Backing list passed by reference to the adapter, so it is changed in place with clear, add,
     * set and remove rather than replaced. Entries are null at ad positions, and the event loops
     * skip those.
     */
    List<Mp3DownloadItem> items = new ArrayList<>();

    ActionModeCallback actionModeCallback;
    /**
     * Non-null only while the contextual bar is open: startActionMode sets it and
     * onDestroyActionMode resets it to null, so a second bar is never stacked on the first.
     */
    android.support.v7.view.ActionMode actionMode;

    DatabaseHelper databaseHelper;

    /**
     * Built in onCreateView and attached in onPrepareOptionsMenu, so the menu must be prepared
     * after the view exists or the SearchView gets a null listener.
     */
    SearchView.OnQueryTextListener searchQueryListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onPrepareOptionsMenu or onOptionsItemSelected calls,
        // and the search and select menu items never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mp3_downloaded_list, container, false);
        ButterKnife.bind(this, rootView);

        // Must exist before setupRecyclerView, because its first loadItems reads through this
        // helper.
        databaseHelper = new DatabaseHelper(getActivity());
        setupRecyclerView();

        // Called after setupRecyclerView so it sees the freshly loaded items.
        updateEmptyMessage();
        actionModeCallback = new ActionModeCallback();

        editTextQ.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reloads from the database with the list reset and the text as filter.
                // When the text is cleared, q is empty, so the missing-file cleanup in loadItems
                // runs again.
                loadItems(true, editTextQ.getText().toString());
                adapter.notifyDataSetChanged();
            }
        });

        searchQueryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Copying into editTextQ fires its afterTextChanged, so both search inputs share
                // one reload path; returning false leaves the SearchView's own handling in place.
                editTextQ.setText(newText);
                return false;
            }
        };

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.actionSearch);
        // The cast requires the menu item's action view to be a SearchView.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(searchQueryListener);
        searchMenuItem.setVisible(true);

        MenuItem searchMenuItemSelect = menu.findItem(R.id.actionSelectDownloadedMp3Item);
        MenuItem searchMenuItemSelectAll = menu.findItem(R.id.actionSelectAllDownloadedMp3Items);
        searchMenuItemSelect.setVisible(true);
        searchMenuItemSelectAll.setVisible(true);


        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case R.id.actionSelectDownloadedMp3Item:
                // Acts only when there are rows and nothing is selected yet; it selects the first
                // row and opens the bar titled with the count 1.
                if (adapter.getItemCount() > 0 && adapter.getSelectedItems().size() == 0) {
                    adapter.toggleSelection(0);
                    startActionMode();
                    actionMode.setTitle(String.valueOf(1));
                }
                result = true;
                break;

            case R.id.actionSelectAllDownloadedMp3Items:

                adapter.selectAll();
                startActionMode();
                // The bar title shows how many entries the adapter reports as selected after
                // selectAll.
                actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setupRecyclerView() {
        loadItems(true, null);

        MusicDownloadedItemAdapter.OnItemActionListener mp3DownloadedItemAdapterListener = new MusicDownloadedItemAdapter.OnItemActionListener() {

            @Override
            public void onItemClick(int position) {

                // A tap changes the selection only while one exists. If toggling drops the count
                // to 0, finishing the bar runs onDestroyActionMode, which clears the selection and
                // hides the delete button.
                if (adapter.getSelectedItems().size() > 0) {
                    adapter.toggleSelection(position);
                    int selectedItemCount = adapter.getSelectedItems().size();
                    if (selectedItemCount == 0) {
                        actionMode.finish();
                    } else {
                        actionMode.setTitle(String.valueOf(selectedItemCount));
                        actionMode.invalidate();
                    }
                }
                updateEmptyMessage();

            }

            @Override
            public void onItemLongClick(int position) {
                // A long press starts a selection only when none exists; during a selection it
                // changes nothing.
                if (adapter.getSelectedItems().size() == 0) {
                    adapter.toggleSelection(position);
                    startActionMode();
                    actionMode.setTitle(String.valueOf(1));
                }
                updateEmptyMessage();
            }
        };

        // The adapter receives the same items list, so the notify calls below must follow every
        // change made to it.
        adapter = new MusicDownloadedItemAdapter(getActivity(), items, mp3DownloadedItemAdapterListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewDownloadingList.setLayoutManager(layoutManager);
        recyclerViewDownloadingList.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDownloadingList.setAdapter(adapter);

    }

    private void startActionMode() {
        if (actionMode == null) {
            // start the contextual action bar with the action mode callback
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
    }

    /**
     * With resetList false, rows are appended and i continues from the current size, so ad slots
     * stay at final list positions. The helper is closed on every path, because the catch swallows
     * exceptions.
     */
    private void loadItems(boolean resetList, String q) {
        try {

            if (resetList) {
                items.clear();
            }
            // The cast requires getFiles to return an ArrayList; any other list type throws here
            // and the catch leaves the list empty or partly filled.
            ArrayList<DownloadRecord> fileItems = (ArrayList<DownloadRecord>) new FileDataSource().getFiles(databaseHelper, DownloadStatus.Status.DOWNLOADED.getStatusInfo().id, null, null, null, null, q);
            // i is the index the next entry will take, counting null entries, so isAdPosition is
            // asked about final list positions.
            int i = items.size();
            for (DownloadRecord fileItem : fileItems) {

                // the adapter reserves this position for a null entry
                if (MusicDownloadedItemAdapter.isAdPosition(i)) {
                    // Example: if position 3 is an ad position, three records fill 0 to 2, null
                    // goes to 3 and the fourth record lands at 4. The slot is added before the
                    // file check, so a record deleted below still leaves its ad slot.
                    items.add(null);
                    i++;
                }

                // on an unfiltered reload, records that fail the check are deleted
                if (resetList && ((q == null) || q.isEmpty()) && !DateUtils.fileExists(fileItem.filePath)) {
                    new FileDataSource().deleteById(databaseHelper, fileItem.id);
                    continue;
                }

                JSONObject fileExtraDataJsonObj = fileItem.parseExtras();
                Mp3DownloadItem mp3Item = new Mp3DownloadItem();

                mp3Item.artist = fileExtraDataJsonObj.optString("artist_full_name");
                // The title falls back to the record's localPath when the extras have no
                // "music_name"; the duration keeps the item's default when "duration" is absent.
                mp3Item.title = fileExtraDataJsonObj.optString("music_name", fileItem.localPath);
                mp3Item.durationText = fileExtraDataJsonObj.optString("duration", mp3Item.durationText);

                mp3Item.status = fileItem.statusId;
                mp3Item.guid = fileItem.guid;
                mp3Item.recordId = fileItem.id;
                mp3Item.downloadRecord = fileItem;

                mp3Item.id = fileItem.insertDate;
                // If currentPlayingGuid is null this throws, and the catch below ends the load with
                // only the entries added so far.
                mp3Item.selected = MusicPlayerService.currentPlayingGuid.equals(mp3Item.guid);
                items.add(mp3Item);
                i++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        databaseHelper.close();
    }

    /**
     * Runs on the main thread, so it can change views directly. Being sticky, the last posted
     * DownloadEvent is delivered again on each register in onStart, which replays its action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMp3DownloadItemEvent(DownloadEvent event) {
        try {
            if (event.action.equals("end")) {
                // Only a successful download is added; the record is re-read by recordId so the
                // row is built the same way as in loadItems and placed at the top.
                if (event.downloadItem.status == DownloadStatus.Status.DOWNLOADED.getStatusInfo().id) {
                    DownloadRecord fileItem = new FileDataSource().getFile(databaseHelper, event.downloadItem.recordId);
                    JSONObject fileExtraDataJsonObj = fileItem.parseExtras();
                    Mp3DownloadItem mp3Item = new Mp3DownloadItem();

                    mp3Item.artist = fileExtraDataJsonObj.optString("artist_full_name");
                    mp3Item.title = fileExtraDataJsonObj.optString("music_name", fileItem.localPath);
                    mp3Item.durationText = fileExtraDataJsonObj.optString("duration", mp3Item.durationText);

                    mp3Item.status = fileItem.statusId;
                    mp3Item.guid = fileItem.guid;
                    mp3Item.recordId = fileItem.id;
                    mp3Item.downloadRecord = fileItem;

                    mp3Item.id = fileItem.insertDate;
                    // The list insert and notifyItemInserted(0) must match, or the RecyclerView
                    // and the list fall out of step.
                    items.add(0, mp3Item);
                    adapter.notifyItemInserted(0);
                    recyclerViewDownloadingList.scrollToPosition(0);
                }
                // Runs for every "end" event, whatever its status.
                updatePlayerQueue();
            } else if (event.action.equals("file_delete")) {
                for (int i = 0; i < items.size(); i++) {
                    Mp3DownloadItem mp3Item = items.get(i);
                    if (mp3Item == null)
                        continue;
                    // Matches on the record id compared as a string with
                    // event.data. Only the first match is removed.
                    if (event.data.equals(String.valueOf(mp3Item.recordId))) {
                        // Only the row goes: the service has removed the record and file, and
                        // the new download is written to the same path.
                        items.remove(i);
                        adapter.notifyItemRemoved(i);
                        // Rebinds the rows after i so that rows still bound with their old
                        // positions report the shifted ones.
                        adapter.notifyItemRangeChanged(i, items.size());
                        updatePlayerQueue();
                        break;
                    }
                }
                updatePlayerQueue();
            } else if (event.action.equals("start_play")) {
                // Stored globally so the next loadItems marks this guid as selected. The loop
                // selects the matching row, clears any other selected row and notifies only the
                // rows it changed.
                MusicPlayerService.currentPlayingGuid = event.downloadItem.guid;
                for (int i = 0; i < items.size(); i++) {
                    Mp3DownloadItem mp3Item = items.get(i);
                    if (mp3Item == null)
                        continue;
                    if (event.downloadItem.guid.equals(mp3Item.guid)) {
                        mp3Item.selected = true;
                        items.set(i, mp3Item);
                        adapter.notifyItemChanged(i);
                    } else if (mp3Item.selected) {
                        mp3Item.selected = false;
                        items.set(i, mp3Item);
                        adapter.notifyItemChanged(i);
                    }
                }
            } else if (event.action.equals("files_imported")) {

                // A full unfiltered reload, so records whose files fail the check are also pruned.
                loadItems(true, null);
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every action, including after a caught exception.
        updateEmptyMessage();
        databaseHelper.close();
    }

    private void updatePlayerQueue() {
        // Pushed only while the service runs; the array includes the null ad slots at their
        // positions.
        if (MusicPlayerService.isRunning) {
            MusicPlayerService.updatePlaylist(getActivity().getApplicationContext(), items.toArray(new Mp3DownloadItem[items.size()]));
        }
    }

    private void updateEmptyMessage() {
        // The size counts null ad slots as entries.
        if (items.size() > 0) {
            txtViewEmptyMessage.setVisibility(View.GONE);
        } else {
            txtViewEmptyMessage.setVisibility(View.VISIBLE);
        }
    }


    @OnClick(R.id.fabDeleteSelectedItems)
    public void onClickFabDeleteSelectedItems() {
        showDeleteConfirmDialog();
    }

    public void showDeleteConfirmDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        List<Integer> selectedItemsPositions = new ArrayList<>();
                        List<Mp3DownloadItem> selectedItems = new ArrayList<>();
                        int i;
                        // Positions and items are collected before any delete, because each delete
                        // shifts the positions after it.
                        for (i = 0; i < adapter.getSelectedItems().size(); i++) {
                            int position = adapter.getSelectedItems().keyAt(i);
                            selectedItemsPositions.add(position);
                            selectedItems.add(items.get(position));
                        }

                        // Deleting from the last collected entry backwards keeps earlier positions
                        // valid, because keyAt returns keys in ascending order. Example: with rows
                        // 1 and 4 selected, row 4 goes first and row 1 keeps its position.
                        for (i = selectedItems.size() - 1; i >= 0; i--) {
                            adapter.deleteItem(selectedItemsPositions.get(i), selectedItems.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        updateEmptyMessage();
                        updatePlayerQueue();
                        // Finishing the bar runs onDestroyActionMode, which clears the selection
                        // and hides the delete button.
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        // The ContextThemeWrapper applies AppDialogTheme to the dialog.
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppDialogTheme));

        dialogBuilder.setMessage(getString(R.string.text_are_you_sure_)).setPositiveButton(getString(R.string.word_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.word_no), dialogClickListener).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop; on registering, the sticky subscriber
        // gets the latest DownloadEvent again.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class ActionModeCallback implements android.support.v7.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_downloaded_mp3_item_action_mode, menu);
            // The delete button is shown only while the contextual bar is open.
            floatingActionButton.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Returning false reports that the bar's menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {
                case R.id.actionDelete:
                    showDeleteConfirmDialog();
                    result = true;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // Resetting the field lets the next selection open a new bar; the selection is cleared
            // and all rows are redrawn.
            actionMode = null;
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            floatingActionButton.setVisibility(View.GONE);
        }
    }
}
