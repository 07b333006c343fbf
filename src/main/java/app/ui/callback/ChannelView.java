package app.ui.callback;

import devconfig.ConfigParam;

/**
 * The image settings screen for its presenter: the reversal row, view values, config, empty state.
 */
public interface ChannelView {
	void setReversalVisible(boolean visible);
	
	void setViewValue(int id, int value);
	
	void onAddConfig(ConfigParam cfg);
	
	void setEmptyVisible(boolean visible);
	
	int getViewValue(int id);
}
