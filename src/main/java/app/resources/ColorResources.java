package app.resources;

import com.taba.cctvpro.R;

/**
 * Colors of the shared dialogs and controls, as the code names them.
 */
public final class ColorResources {
	/** Dialog window background. */
	public static final int m = R.color.transparent;
	public static final int defaultPaintColor = R.color.theme_color;
	public static final int disabledColor = R.color.gray;
}
