package app.resources;

import com.taba.cctvpro.R;

/**
 * Video window state texts, as the code names them.
 */
public final class StringRes {
	public static final int RECONNECTING = R.string.wnd_reconnecting;
	public static final int CONNECT_FAILED = R.string.wnd_connect_failed;
	public static final int LOGIN_FAILED = R.string.wnd_login_failed;
	public static final int PASSWORD_ERROR = R.string.wnd_password_error;
	public static final int NO_PERMISSION = R.string.wnd_no_permission;
	public static final int STREAM_ERROR = R.string.wnd_stream_error;
	public static final int DECODE_ERROR = R.string.wnd_decode_error;
}
