package uv.app.config;

import android.app.ProgressDialog;
import android.content.Context;

/** The progress dialog shown while the server answers. */
public class CustomPD extends ProgressDialog {

    public CustomPD(Context context) {
        super(context);
        setMessage("Please wait...");
        // Not cancelable: the back key won't close it, so every caller must dismiss it.
        setCancelable(false);
    }
}
