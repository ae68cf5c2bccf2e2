/*
 * Shows a row of colour swatches, one per entry of colors: onCreateViewHolder inflates each item
 * and looks up its swatch view once, and onBindViewHolder paints that view with the colour at its
 * position.
 */
package app.makeup.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

/**
 * A row of colour swatches, one per entry of colors; the screens listen for taps on the list.
 */
@SuppressLint("InflateParams")
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * Read on every bind and count, so after replacing or changing it the list must be told with
     * notifyDataSetChanged before it shows the new colours.
     */
    public int[] colors;

    public ColorAdapter(Context context, int[] colors, boolean isItemMakeup) {
        this.colors = colors;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, null));
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Position runs from 0 to colors.length - 1, because getItemCount reports that length.
        holder.swatch.setBackgroundColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public View swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            // Found once per holder, so each rebind only sets a colour.
            swatch = itemView.findViewById(R.id.colorSwatch);
        }
    }
}
