/*
 * Shows the log lines held by LoggingService in a pull-to-refresh list, with buttons to open log
 * settings, clear the list, jump to the end and share the log file. initData builds the list and
 * binds the listeners. onResume then copies the service's queue into logs and redraws, so the list
 * is refilled on every return to the page. Clearing, by button or by pulling, empties only this
 * page's own list.
 */
package com.mobile.myeye.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.entity.Logging;
import com.mobile.myeye.service.LoggingService;
import com.mobile.myeye.view.MyListView;
import com.taba.cctvpro.R;

import app.adapters.LoggingAdapter;
import app.base.BaseActivity;
import app.storage.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoggingActivity extends BaseActivity {

    public List<Logging> logs;
    public BaseAdapter adapter;
    public ImageView backBtn;
    public TextView settingBtn;
    public MyListView listView;
    public RelativeLayout titleLayout;
    public TextView clearBtn, uploadBtn;
	//保存第一次点击的时间
	public long mills;
    //点击次数
    public int mCounts;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
			case R.id.tv_logging_setting:
				Intent intent = new Intent(LoggingActivity.this, LoggingSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_logging_back:
				this.finish();
				break;
			case R.id.tv_logging_clear:
				logs.clear();
				adapter.notifyDataSetChanged();
				break;
            case R.id.tv_logging_end:
                // Selecting position logs.size() scrolls the list to its end.
                listView.setSelection(logs.size());
                break;
			case R.id.rl_logging_title:
				// Example: a tap at 1000 ms after a long gap sets mills to 1000 and the count to
				// 1; a tap at 1300 ms is within 500 ms, so the count reaches 2, the list jumps to
				// the top and the count drops to 0. mills moves only on a tap that comes after a
				// gap longer than 500 ms.
				if (System.currentTimeMillis() - mills > 500) {
                    //更新第一次点击时间
                    mills = System.currentTimeMillis() ;
                    //每次必须重置mCounts，否则会出现单击变双击
                    mCounts = 1 ;
                } else {
                    //点击的间隔小于规定时间则对mCounts进行自增操作
                    mCounts++ ;
                    if (mCounts == 2) {
                    	mCounts = 0;
                        //500毫秒内点击了两次,滚动到顶部
                        listView.setSelection(0);
                    }
                }
				break;
			case R.id.tv_logging_upload:
				// Shares logging.log from the app's log folder.
				shareFile(this, new File(FileStorage.getInstance(this).getLogDir(), "logging.log"));
				break;
			default:
				break;
        }
    }

	public final void bindListeners() {
    	titleLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
        findViewById(R.id.tv_logging_end).setOnClickListener(this);

		listView.setXListViewListener(new MyListView.OnXListViewListener() {
			@Override
			public void onRefresh() {
				// Pulling to refresh empties the list rather than reloading it; the lines come
				// back on the next onResume.
				logs.clear();
				adapter.notifyDataSetChanged();

				if(listView.isRefreshing()) {
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {

			}
		});
	}
	
	public void shareFile(Context context, File file) {
		// From Android 7 on, the file is sent as a content URI from the app's FileProvider, whose
		// authority is the package name plus ".fileprovider", with read access granted. Earlier
		// versions pass a plain file URI and start in a new task. The type is always text/plain,
		// and a missing file only shows a toast.
		if (file != null && file.exists()) {
		    Intent share = new Intent(Intent.ACTION_SEND);//可分享文本，图片，音频，视频
		    Uri uri = null;
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    	uri = FileProvider.getUriForFile(getApplicationContext(),
		    		getApplicationContext().getPackageName() + ".fileprovider",file);
		    	share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//打开一个新的界面
				uri = Uri.fromFile(file);
            }
	        share.putExtra(Intent.EXTRA_STREAM, uri);//将文件放入分享意图中。

	        share.setType("text/plain");//分享的类型
	        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时赋予uri读取权限
	        context.startActivity(Intent.createChooser(share, FunSDK.TS("Shared")));
		} else {
			Toast.makeText(context, "No Files !!!", Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_logging);
        titleLayout = findViewById(R.id.rl_logging_title);
        backBtn = findViewById(R.id.iv_logging_back);
		settingBtn = findViewById(R.id.tv_logging_setting);
        listView = findViewById(R.id.lv_logging_content);
        clearBtn = findViewById(R.id.tv_logging_clear);
        uploadBtn = findViewById(R.id.tv_logging_upload);
       
        // logs and adapter must exist before onResume fills them.
        logs = new ArrayList<>();
		adapter = new LoggingAdapter(this, logs);
		listView.setAdapter(adapter);
		// Pull-down refresh is on and load-more is off, so onRefresh is the listener that matters.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		
		bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread the lines LoggingService keeps and redraw, e.g. after coming back from the
        // settings page.
        logs.clear();
        logs.addAll(LoggingService.getLogQueue());
        adapter.notifyDataSetChanged();
    }
}
