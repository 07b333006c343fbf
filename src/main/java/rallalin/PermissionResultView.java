package rallalin;

public interface PermissionResultView {
    void showMessage(String message);

    void finish();

    void setResult(int resultCode);

    /**
     * Same as setResult, with an extra code passed alongside the result code.
     */
    void setResultWithCode(int resultCode, int code);

    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
