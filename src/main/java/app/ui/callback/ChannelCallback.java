package app.ui.callback;

/**
 * Reports each result with the seq it belongs to, plus loading start and finish.
 */
public interface ChannelCallback {
	void onResult(String seq, String result);

	void onLoading();

	void onLoadFinished();
}
