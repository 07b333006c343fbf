package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public class ToastHelper {

    public static Toast lastToast;

    /** Shows the text; the previous toast of this helper is cancelled first. */
    public static void show(Context context, String text, boolean shortDuration) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context.getApplicationContext(), text,
                shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        lastToast.show();
    }
}
