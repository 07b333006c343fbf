/*
 * Explains a runtime permission before it is requested. getInstance keeps one dialog per activity.
 * setPermissionTips fills in the permission name and reason looked up in PermissionType. show
 * stores a confirm callback, which the OK button runs before dismissing. Texts come from FunSDK.TS
 * with the app name formatted in.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;

import util.DensityUtil;

/**
 * 权限的简要说明对话框
 */
public class PermissionDialog extends BaseDialog {
	public PermissionViews views;
	public static PermissionDialog instance;
	public AlertDialog dialog;
	public View contentView;
	public Activity activity;
	// 确定按钮的回调监听
	public View.OnClickListener confirmListener;

	public static synchronized PermissionDialog getInstance(Activity activity) {
		// A cached instance is reused only for the same activity; another activity gets a fresh
		// dialog bound to it.
		if (instance == null || instance.activity != activity) {
			instance = new PermissionDialog(activity);
		}
		return instance;
	}

	public PermissionDialog(Activity activity) {
		this.activity = activity;
		initDialog();
	}

	public final void initDialog() {
		dialog = new AlertDialog.Builder(activity).create();
		contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_permission_tips, null);
		// Translation runs on the inflated view before the view holder sets its formatted title
		// and tips, which then overwrite those two texts.
		translateViews(findRootGroup(contentView));
		dialog.setView(contentView);
		views = new PermissionViews();
	}

	public void show(View.OnClickListener confirmListener) {
		// Overwrites any earlier callback, so only the listener from the latest show call runs.
		this.confirmListener = confirmListener;
		dialog.show();
	}

	public class PermissionViews {
		public LinearLayout rootLayout;

		public TextView titleText;
		public TextView tipsText;
		public ImageView iconView;

		public TextView permissionTitleText;
		public TextView permissionTipsText;

		public Button okButton;

		public PermissionViews() {
			rootLayout = contentView.findViewById(R.id.layoutRoot);
			// Rounded white card and themed OK button, both with 10 dp corners.
			rootLayout.setBackground(createRoundBackground(activity, 10, R.color.white));
			okButton = contentView.findViewById(R.id.btn_ok);
			okButton.setBackground(createRoundBackground(activity, 10, R.color.theme_color));
			iconView = contentView.findViewById(R.id.iv_icon);
			iconView.setBackground(activity.getResources().getDrawable(R.drawable.icon));
			titleText = contentView.findViewById(R.id.tv_title);
			// Both format strings take the app name as their first argument.
			String title = String.format(FunSDK.TS("TR_Permission_Dlg_Title"), activity.getResources().getString(R.string.app_name));
			titleText.setText("" + title);
			tipsText = contentView.findViewById(R.id.tv_tips);
			String tips = String.format(FunSDK.TS("TR_Permission_Dlg_Tips"), activity.getResources().getString(R.string.app_name));
			tipsText.setText(tips);
			permissionTitleText = contentView.findViewById(R.id.tv_permission_title);
			permissionTipsText = contentView.findViewById(R.id.tv_permission_tips);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener, OK just closes the dialog.
					if (confirmListener != null) {
						confirmListener.onClick(v);
					}
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Takes a color resource id, not a color value, and converts the radius from dp to pixels with
	 * DensityUtil.
	 */
	public static GradientDrawable createRoundBackground(Context context, int cornerRadiusIn, int color) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(context.getResources().getColor(color));
		gd.setCornerRadius(DensityUtil.dpToPx(context, cornerRadiusIn));
		return gd;
	}

	public PermissionDialog setPermissionTips(String permission) {
		views.permissionTitleText.setText(PermissionType.getPermissionTitle(permission));
		// Fills the format with app name, permission title and content; an unknown permission
		// yields empty strings for both.
		String tips = String.format(FunSDK.TS("TR_Permission_Dlg_Permission_Tips"), activity.getResources().getString(R.string.app_name),
				PermissionType.getPermissionTitle(permission),
				PermissionType.getPermissionContent(permission));
		views.permissionTipsText.setText(tips);
		return instance;
	}

	/**
	 * Each constant pairs a translated title and content with an Android manifest permission. The
	 * strings are fetched when the enum class is first loaded, so they keep the language active at
	 * that moment.
	 */
	public enum PermissionType {
		CAMERA(FunSDK.TS("TR_Camera_Permission_Title"), FunSDK.TS("TR_Camera_Permission_Content"), Manifest.permission.CAMERA),

		RECORD_AUDIO(FunSDK.TS("TR_Record_Permission_Title"), FunSDK.TS("TR_Record_Permission_Content"), Manifest.permission.RECORD_AUDIO),

		EXTERNAL_STORAGE(FunSDK.TS("TR_EXTERNAL_STORAGE_Permission_Title"), FunSDK.TS("TR_EXTERNAL_STORAGE_Permission_Content"), Manifest.permission.WRITE_EXTERNAL_STORAGE),

		LOCATION(FunSDK.TS("TR_LOCATION_Permission_Title"), FunSDK.TS("TR_LOCATION_Permission_Content"), Manifest.permission.ACCESS_FINE_LOCATION),

		NOTIFICATIONS(FunSDK.TS("TR_NOTIFICATIONS_Permission_Title"),
				FunSDK.TS("TR_NOTIFICATIONS_Permission_Content"),
				Manifest.permission.POST_NOTIFICATIONS),

		READ_MEDIA_VIDEO(FunSDK.TS("TR_READ_MEDIA_VIDEO_Permission_Title"),
				FunSDK.TS("TR_READ_MEDIA_VIDEO_Permission_Content"),
				Manifest.permission.READ_MEDIA_VIDEO),

		READ_MEDIA_IMAGE(FunSDK.TS("TR_READ_MEDIA_IMAGE_Permission_Title"),
				FunSDK.TS("TR_READ_MEDIA_VIDEO_Permission_Content"),
				Manifest.permission.READ_MEDIA_IMAGES),
		NEARBY_WIFI_DEVICES(FunSDK.TS("TR_ACCESS_NEARBY_WIFI_Permission_Title"),
				FunSDK.TS("TR_LOCATION_Permission_Content"), Manifest.permission.NEARBY_WIFI_DEVICES);

		public String title;
		public String content;
		public String permission;

		PermissionType(String title, String content, String permission) {
			this.title = title;
			this.content = content;
			this.permission = permission;
		}

		/**
		 * Linear scan over the constants: null or empty input and unmatched permissions both
		 * return an empty string, and the first match wins.
		 */
		public static String getPermissionContent(String permission) {
			if (TextUtils.isEmpty(permission)) {
				return "";
			}
			for (PermissionType type : PermissionType.values()) {
				if (type.permission.equals(permission)) {
					return type.content;
				}
			}
			return "";
		}

		/**
		 * Same lookup as getPermissionContent, returning the title instead.
		 */
		public static String getPermissionTitle(String permission) {
			if (TextUtils.isEmpty(permission)) {
				return "";
			}
			for (PermissionType type : PermissionType.values()) {
				if (type.permission.equals(permission)) {
					return type.title;
				}
			}
			return "";
		}
	}
}
