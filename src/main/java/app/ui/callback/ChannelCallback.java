package app.ui.callback;

/**
 * The image settings presenter: it sets up the config, parses it, and copies the form into it.
 */
public interface ChannelCallback {
	void onConfigLoaded(String json, String name);

	void initConfig();

	void copyInputsToConfig();
}
