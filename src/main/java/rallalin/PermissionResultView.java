package rallalin;

public interface PermissionResultView {
    void showMessage(String message);

    void finish();

    void setResult(int resultCode);

    /**
     * Selects the entry with this value in the spinner.
     */
    void selectSpinnerValue(int spinnerId, int value);

    void fillSpinner(int spinnerId, String[] items, int[] values);
}
