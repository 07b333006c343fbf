package app.resources;

import com.taba.cctvpro.R;

/**
 * Drawables of the shared controls, as the code names them.
 */
public final class ButtonDrawableIds {
	/** Password toggle: h shown while the password is hidden, g while it is shown. */
	public static final int h = R.drawable.pwd_unchecked;
	public static final int g = R.drawable.pwd_checked;
	public static final int rotateHandle = R.drawable.rotate_handle;
	public static final int gearHandle = R.drawable.gear_handle;
}
