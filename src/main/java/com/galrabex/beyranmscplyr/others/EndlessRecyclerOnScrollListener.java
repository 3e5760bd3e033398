package com.galrabex.beyranmscplyr.others;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a downward scroll brings the last rows into view. Only one request
 * is made at a time: it counts as finished once the list has grown.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * The next page is asked for this many rows before the end, so it can arrive before the user
     * reaches the bottom.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    /**
     * Item count when the last request was made; a larger count means that page has arrived.
     */
    private int previousTotal = 0;
    /**
     * Starts true because the first page is fetched by the search itself, not by this listener.
     */
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Layout passes and upward scrolls report dy <= 0 and never ask for more.
        if (dy <= 0) {
            return;
        }

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (!loading && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            // Marked before the call, so scroll events during the request do not ask again.
            loading = true;
            previousTotal = totalItemCount;
            currentPage++;
            onPageChanged(currentPage);
            loadNextPage();
        }
    }

    /**
     * Called before a new search: its list starts empty at page 1 and its first page is already
     * on the way.
     */
    public void reset() {
        previousTotal = 0;
        loading = true;
        currentPage = 1;
    }

    public abstract void onPageChanged(int page);

    public abstract void loadNextPage();
}
