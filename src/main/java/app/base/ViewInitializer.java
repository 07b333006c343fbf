/*
 * Callbacks BaseActivity calls: initData during onCreate, onViewClick after each click.
 */
package app.base;

import android.os.Bundle;

public interface ViewInitializer {

	/**初始化数据*/
	void initData(Bundle paramBundle);

	/***view点击回调*/
	void onViewClick(int viewId);

}
