/*
 * Stores the user, WeChat and per-SSID Wi-Fi passwords in PreferenceStore, encrypted with FunSDK
 * AES under a key that is generated once and kept under local_pwd_secret_key. Each getter first
 * looks for a plaintext value under a legacy preference name. If it finds one, it saves that value
 * encrypted under the new name, blanks the legacy entry and returns it. Otherwise it decrypts the
 * new entry, and when decryption yields an empty string it returns the stored value unchanged.
 */
package app.device;

import android.content.Context;

import com.lib.FunSDK;
import com.mobile.myeye.entity.NewUser;
import com.mobile.myeye.entity.User;

import util.StringUtils2;

import app.util.PreferenceStore;

import java.util.List;
import java.util.UUID;

/**
 * 密码管理类，负责本地密码的加密存储
 */
public class PasswordManager {
	public String secretKey;
	public static PasswordManager instance;

	public static synchronized PasswordManager getInstance(Context context) {
		if (instance == null)
			instance = new PasswordManager(context);
		return instance;
	}

	/**
	 * The random UUID key is created only when none is stored, so values encrypted on earlier
	 * launches stay readable.
	 */
	public PasswordManager(Context context) {
		if (context != null) {
			secretKey = PreferenceStore.getInstance(context).getString("local_pwd_secret_key", null);
			if (secretKey == null) {
				secretKey = UUID.randomUUID().toString();
				PreferenceStore.getInstance(context).putString("local_pwd_secret_key", secretKey);
			}
		}
	}

	/**
	 * Reading a legacy value migrates it, so this getter can also write to preferences.
	 */
	public String getUserPassword(Context context) {// 获取用户保存密码，
		if (context == null) {
			return "";
		} else {
			String userPwd1 = PreferenceStore.getInstance(context).getString("user_password", "");
			if(!StringUtils2.isEmpty(userPwd1)){
				saveUserPassword(context, userPwd1);
				PreferenceStore.getInstance(context).putString("user_password", "");
				return userPwd1;
			} else{
				String userPwd2 = PreferenceStore.getInstance(context).getString("account_user_password", "");
				String pwd = decrypt(userPwd2);
				if(StringUtils2.isEmpty(pwd)){
					return userPwd2;
				} else{
					return pwd;
				}
			}
		}
	}

	public String decrypt(String src) {
		return FunSDK.DecAesEcb128(src, secretKey);
	}

	public String encrypt(String src) {
		return FunSDK.EncAesEcb128(src, secretKey);
	}

	/**
	 * Copies each named User into a NewUser with an encrypted password; every name must resolve to
	 * an existing User, because model is used without a check.
	 */
	public void migrateUsers(List<String> users) {
		for (String user : users) {
			User model = User.findByUserName(user);
			NewUser newUser = new NewUser(user, encrypt(model.password));
			newUser.save();
		}
	}

	public String getWechatPassword(Context context) {// 获取用户保存密码
		if (context == null) {
			return "";
		} else {
			String userPwd1 = PreferenceStore.getInstance(context).getString("user_password_wechat", "");
			if(!StringUtils2.isEmpty(userPwd1)){
				saveWechatPassword(context, userPwd1);
				PreferenceStore.getInstance(context).putString("user_password_wechat", "");
				return userPwd1;
			} else{
				String userPwd2 = PreferenceStore.getInstance(context).getString("account_user_password_wechat", "");
				String pwd = decrypt(userPwd2);
				if(StringUtils2.isEmpty(pwd)){
					return userPwd2;
				} else{
					return pwd;
				}
			}
		}
	}

	public String getWifiPassword(Context context, String ssid){
		if (context == null) {
			return "";
		} else {
			// Legacy and new Wi-Fi entries are kept per network by appending the ssid to the
			// preference name.
			String userPwd1 = PreferenceStore.getInstance(context).getString("wifi_pwd_" + ssid, "");
			if(!StringUtils2.isEmpty(userPwd1)){
				saveWifiPassword(context, userPwd1, ssid);
				PreferenceStore.getInstance(context).putString("wifi_pwd_" + ssid, "");
				return userPwd1;
			} else{
				String userPwd2 = PreferenceStore.getInstance(context).getString("new_wifi_pwd_" + ssid, "");
				String pwd = decrypt(userPwd2);
				if(StringUtils2.isEmpty(pwd)){
					return userPwd2;
				} else{
					return pwd;
				}
			}
		}
	}

	/**
	 * Overwrites the single stored account password; a null context does nothing.
	 */
	public void saveUserPassword(Context context, String pwd) {// 保存用户密码
		if (context == null) {
			return;
		}
		String userPwd = encrypt(pwd);
		PreferenceStore.getInstance(context).putString("account_user_password", userPwd);
	}

	public void saveWechatPassword(Context context, String pwd){
		if (context == null) {
			return;
		}
		String userPwd = encrypt(pwd);
		PreferenceStore.getInstance(context).putString("account_user_password_wechat", userPwd);
	}

	public void saveWifiPassword(Context context, String pwd, String ssid){
		if (context == null) {
			return;
		}
		String userPwd = encrypt(pwd);
		PreferenceStore.getInstance(context).putString("new_wifi_pwd_" + ssid, userPwd);
	}
}
