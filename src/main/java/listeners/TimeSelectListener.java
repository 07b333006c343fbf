package listeners;

/**
 * Gets the hour and minute picked in a time dialog, with the flag the dialog was opened with.
 */
public interface TimeSelectListener {
    void onTimeSelected(int hour, int minute, boolean flag);
}
