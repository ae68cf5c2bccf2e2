package ui.progress.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the plain progress dialog that the screens show while they work in the background.
 */
public class DialogBuilder {

    private Context context;
    private boolean cancelable = true;
    private String message;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable).create();
    }
}
