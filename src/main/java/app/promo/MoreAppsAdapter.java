/*
 * Shows each AppItem of the given list as one row; the list is kept as given, and its size is the
 * item count. Each bind loads the logo link through Glide into the row's image and gives the row a
 * click listener bound to that position's item. ExitAppsAdapter reuses all of this unchanged.
 */
package app.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid of promoted apps: each item shows the app's logo and name, and a tap opens its app_link.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {

    public Context context;
    public List<AppItem> apps;

    public MoreAppsAdapter(Context context, List<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false takes the parent's layout params without attaching the row,
        // since RecyclerView attaches rows itself.
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final AppItem app = apps.get(position);
        holder.appName.setText(app.getAppName());
        // Glide loads with the adapter's stored context, not the parent view's.
        Glide.with(context).load(app.getLogoLink()).into(holder.appLogo);
        // A new listener is set on every bind, so a recycled row opens the app it now shows rather
        // than an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppLink())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView appLogo;
        public TextView appName;

        public AppViewHolder(View itemView) {
            super(itemView);
            appLogo = (ImageView) itemView.findViewById(R.id.imgAppLogo);
            appName = (TextView) itemView.findViewById(R.id.txtAppName);
        }
    }
}
