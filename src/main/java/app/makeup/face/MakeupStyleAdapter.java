/*
 * Shows one tappable image per drawable id in a RecyclerView and marks a single selected item. The
 * adapter owns selectedPosition. Each bind attaches a StyleClickListener carrying that row's
 * position. A click moves the selection and asks RecyclerView to rebind the old and new rows, so
 * their marks swap.
 */
package app.makeup.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

@SuppressLint("InflateParams")
public class MakeupStyleAdapter extends RecyclerView.Adapter<MakeupStyleAdapter.StyleViewHolder> {

    public int styleIds[];
    /**
     * Starts at 0, so the first item shows as selected before any click.
     */
    public int selectedPosition = 0;

    public MakeupStyleAdapter(Context context, int[] styleIds, boolean isItemMakeup) {
        this.styleIds = styleIds;

    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent is what the class-level InflateParams suppression covers.
        // The item root's layout_ attributes are then not applied.
        return new StyleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_makeup1, null));
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, int position) {
        holder.styleImage.setBackgroundResource(styleIds[position]);
        if (position == selectedPosition) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        // A new listener is made on every bind so that it carries the position this view currently
        // shows.
        holder.container.setOnClickListener(new StyleClickListener(position));
    }

    @Override
    public int getItemCount() {
        return styleIds.length;
    }


    public class StyleClickListener implements View.OnClickListener {

        public final int position;

        public StyleClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping the already selected item does nothing. Otherwise both rows are rebound,
            // which hides the old mark and shows the new one.
            int oldSelection = selectedPosition;
            if (oldSelection != position) {
                selectedPosition = position;
                notifyItemChanged(oldSelection);
                notifyItemChanged(position);

            }
        }
    }

    public static class StyleViewHolder extends RecyclerView.ViewHolder {
        public ImageView styleImage;
        public ImageView selectedMark;
        public RelativeLayout container;

        public StyleViewHolder(View itemView) {
            super(itemView);
            // albumImgSelect2 supplies the style picture and albumImgSelect1 the selection mark,
            // while the whole albumRelMain layout receives clicks.
            styleImage = itemView.findViewById(R.id.albumImgSelect2);
            selectedMark = itemView.findViewById(R.id.albumImgSelect1);
            container = itemView.findViewById(R.id.albumRelMain);
        }
    }

}
