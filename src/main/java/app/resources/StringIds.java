package app.resources;

import com.taba.cctvpro.R;

/**
 * String resource ids. The values must match the ids in the app's resource table.
 */
public final class StringIds {
	public static final int first = 0x7f110133;
	public static final int second = 0x7f1102da;
	public static final int third = 0x7f1102ed;
	/** Theme of the loading dialog. */
	public static final int b = R.style.LoadingDialog;
}
