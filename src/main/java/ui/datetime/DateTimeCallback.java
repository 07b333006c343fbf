package ui.datetime;

import java.util.Date;

/**
 * Gets the date and time the user picked.
 */
public interface DateTimeCallback {
    void onDateSelected(Date date);
}
