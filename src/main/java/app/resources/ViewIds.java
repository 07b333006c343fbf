package app.resources;

import com.taba.cctvpro.R;

/**
 * View ids of the shared dialogs and controls, as the code names them.
 */
public final class ViewIds {
	// loading dialog
	public static final int N = R.id.loading_view;
	public static final int U = R.id.loading_text;
	// input and message dialogs
	public static final int r0 = R.id.dialog_title;
	public static final int a = R.id.dialog_ok;
	public static final int b = R.id.dialog_cancel;
	public static final int f = R.id.dialog_neutral;
	public static final int M = R.id.dialog_buttons;
	public static final int L = R.id.dialog_detail;
	public static final int j = R.id.dialog_detail_title;
	public static final int s0 = R.id.dialog_message;
	public static final int k = R.id.dialog_password;
	public static final int l = R.id.dialog_input;
	public static final int g = R.id.dialog_password_toggle;
	// video window
	public static final int STATUS_LAYOUT = R.id.wnd_status_layout;
	public static final int PLAY_BUTTON = R.id.btnPlay0;
	public static final int FAST_PLAY_BUTTON = R.id.wnd_fast_play;
	public static final int STATE_LABEL = R.id.wnd_state_label;
	public static final int STATE_TEXT = R.id.wnd_state_text;
	public static final int COVER_IMAGE = R.id.wnd_cover;
	public static final int PROGRESS_VIEW = R.id.wnd_progress;
	public static final int STATE_VIEW = R.id.wnd_state;
	public static final int STREAM_TEXT = R.id.wnd_stream;
	public static final int CHN_NAME = R.id.wnd_chn_name;
	public static final int CHN_TIME = R.id.wnd_chn_time;
	public static final int INFO_LAYOUT = R.id.wnd_info_layout;
	public static final int OVERLAY_IMAGE = R.id.wnd_overlay;
	public static final int SURFACE_CONTAINER = R.id.wnd_surface;
	// touch button
	public static final int buttonContainer = R.id.button_touch_container;
	public static final int buttonIcon = R.id.button_touch_icon;
	public static final int buttonText = R.id.button_touch_text;
	public static final int redTip = R.id.button_touch_red_tip;
	public static final int textContainer = R.id.button_touch_text_container;
	// list item
	public static final int inflateStubId = R.id.lsi_extra_stub;
	public static final int extraContainerId = R.id.lsi_extra_container;
	public static final int extraSeekbarId = R.id.lsi_extra_seekbar;
	public static final int extraRollerId = R.id.lsi_extra_roller;
	public static final int contentLayoutId = R.id.lsi_content;
	public static final int leftImageId = R.id.lsi_left_image;
	public static final int rightImageId = R.id.lsi_right_image;
	public static final int rightExtraContainerId = R.id.lsi_right_extra;
	public static final int titleTextId = R.id.lsi_title;
	public static final int tipTextId = R.id.lsi_tip;
	public static final int rightTextId = R.id.lsi_right_text;
	public static final int topLineId = R.id.lsi_top_line;
	public static final int bottomLineId = R.id.lsi_bottom_line;
}
