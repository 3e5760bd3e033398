/*
 * Lists app entries held as JSON objects, each shown with its title, description and an image
 * loaded by Glide from img_url. Rows use whatever layout id the caller passes, and that layout
 * must hold the four views MyViewHolder binds. A tap on a row hands its bind-time position and
 * JSON object to the caller's ItemClickListener. The list is the caller's own object, so changes
 * made to it show only after refreshItems.
 */
package com.galrabex.beyranmscplyr.others;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galrabex.beyranmscplyr.R;

import java.util.List;

import org.json.JSONObject;

public class OurAppsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    Activity activity;
    ItemClickListener listener;
    private List<JSONObject> items;


    /**
     * Inflated for every row, whatever the view type.
     */
    public int layoutId;


    SparseBooleanArray selectedPositions;


    public interface ItemClickListener {
        void onItemClick(int parentPosition, JSONObject obj);
    }

    /**
     * listener is called on every row tap without a null check, so it must be non-null.
     */
    public OurAppsItemAdapter(Activity activity, List<JSONObject> items, ItemClickListener listener, int layoutId) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.items = items;
        this.listener = listener;
        this.layoutId = layoutId;
        this.selectedPositions = new SparseBooleanArray();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txtViewAppName)
        public TextView txtViewAppName;
        @BindView(R.id.txtViewDescription)
        public TextView txtViewDescription;
        @BindView(R.id.linearLayoutItemContainer)
        public LinearLayout linearLayoutItemContainer;
        @BindView(R.id.imageViewItemImage)
        public ImageView imageViewItemImage;


        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The caller's layout id decides the row look; MyViewHolder then binds the four views by
        // id.
        View view = layoutInflater.inflate(layoutId, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final JSONObject item = items.get(position);

            // optString returns the given default for a missing key, so an entry without title or
            // description still binds.
            myViewHolder.txtViewAppName.setText(item.optString("title", ""));
            myViewHolder.txtViewDescription.setText(item.optString("description", ""));

            final String imageUrl = item.optString("img_url", "");


            // DiskCacheStrategy.ALL keeps both the downloaded data and the resized result on disk,
            // so scrolling back to a row reuses them.
            Glide.with(activity.getApplicationContext()).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(myViewHolder.imageViewItemImage);

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one at bind time, and item is the object read for that
                    // position then.
                    listener.onItemClick(position, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count always follows the caller's list as it is at that moment.
        return items.size();
    }

    /**
     * Redraws every row after the caller has filled the shared list in place.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }
}
