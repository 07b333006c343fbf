package app.ui.callback;

import devconfig.ConfigParam;

/**
 * Display side of channel loading: progress, data source and empty state.
 */
public interface ChannelView {
	void setLoadingVisible(boolean visible);
	
	void updateProgress(int current, int total);
	
	void setDataSource(ConfigParam cfg);
	
	void setEmptyVisible(boolean visible);
	
	int getChannelCount(int chnType);
}
