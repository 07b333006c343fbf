package app.resources;

import com.taba.cctvpro.R;

/**
 * Layouts of the shared dialogs and controls, as the code names them.
 */
public final class LayoutIds2 {
	public static final int d = R.layout.input_dialog;
	public static final int e = R.layout.message_dialog;
	public static final int j = R.layout.loading_dialog;
	public static final int PLAY_VIDEO_WND = R.layout.play_video_wnd;
	public static final int buttonTouch = R.layout.button_touch;
	public static final int listSelectItemLayout = R.layout.list_select_item;
}
