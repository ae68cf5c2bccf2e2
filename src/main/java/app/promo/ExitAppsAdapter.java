package app.promo;

import android.content.Context;

import java.util.List;

/**
 * The exit screen's grid of promoted apps: the same items as the start screen's grid.
 */
public class ExitAppsAdapter extends MoreAppsAdapter {

    public ExitAppsAdapter(Context context, List<AppItem> apps) {
        super(context, apps);
    }
}
