package usercontract;

/**
 * View side of the user info screen: shows the account name the presenter fetched, or reacts to
 * a failed fetch.
 */
public interface UserInfoView {
    void showUserName(String userName);

    void onFailed();
}
