/*
 * Browses a local directory tree as a list of folders and files, caching one FileInfo per absolute
 * path so that revisiting a folder reuses earlier entries. loadDirectory replaces the list with a
 * directory's entries, skipping names that start with '.', and sorts folders first, then by name.
 * An empty result becomes one type-2 placeholder, which getCount reports as zero rows and which
 * blocks getFilePath and enterDirectory. enterDirectory and goUp load a new directory and refresh
 * the list, and both return the path they moved to.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.FileInfo;
import com.taba.cctvpro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FileBrowserAdapter extends BaseAdapter {

	public List<FileInfo> files;
	/**
	 * Entries found here keep the type, level and parent name they were first made with, even when
	 * reached later at another depth.
	 */
	public HashMap<String, FileInfo> fileInfoCache;
	public LayoutInflater inflater;
	public Context context;
	public String rootPath;
	/**
	 * -1 means no selection; every directory load resets it.
	 */
	public int selectedPosition = -1;

	/**
	 * Each comparison checks the disk to see whether an entry is a directory, because only the
	 * stored path and name are held.
	 */
	public Comparator<FileInfo> fileComparator = new Comparator<FileInfo>() {
		@Override
		public int compare(FileInfo o1, FileInfo o2) {
			String file1Name = o1.getPath() + File.separator + o1.getFileName();
			String file2Name = o2.getPath() + File.separator + o2.getFileName();
			File file1 = new File(file1Name);
			File file2 = new File(file2Name);
			if (file1.isDirectory() && file2.isDirectory()) {
				return file1.getName().compareTo(file2.getName());
			} else if (file1.isDirectory() && !file2.isDirectory()) {
				return -1;
			} else if (file2.isDirectory() && !file1.isDirectory()) {
				return 1;
			} else {
				return file1.getName().compareTo(file2.getName());
			}

		}
	};

	public FileBrowserAdapter(Context context, String path){
		this.context = context;
		inflater = LayoutInflater.from(context);
		files = new ArrayList<>();
		fileInfoCache = new HashMap<String, FileInfo>();
		rootPath = path;
		try {
			// loadDirectory returns false only for a null or empty path; then rootPath falls back
			// to the application download path on Android 10 and later, or to external storage
			// before that.
			if(!loadDirectory(new File(rootPath), 1)){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					rootPath = "" + MyEyeApplication.downloadPath;
				} else {
					rootPath = "" + Environment.getExternalStorageDirectory();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns true for any non-empty path. A missing directory with a parent loads that parent
	 * instead; otherwise a missing or unreadable directory makes listFiles return null, and the
	 * list then ends up holding only the type-2 placeholder.
	 */
	public final boolean loadDirectory(File path, int level) throws FileNotFoundException {
		if (path == null || path.getPath().equals("")) {
			return false;
		}
		if(!path.exists()){
			String parent = parentPath(path.getPath());
			if (parent != null) {
				// A missing path walks up one level at a time until an existing ancestor is found,
				// and that ancestor is loaded at level 1.
				return loadDirectory(new File(parent), 1);
			}
		}
		final File[] dirs = path.listFiles();
		files.clear();
		if (dirs != null) {
			for (File file : dirs) {
				if (file.getName().startsWith("."))
					continue;
				if (fileInfoCache.containsKey(file.getAbsolutePath())) {
					files.add(fileInfoCache.get(file.getAbsolutePath()));
				} else {
					FileInfo info = new FileInfo();
					// type 0: directory, 1: file
					if (file.isDirectory()) {
						info.setType(0);
					} else {
						info.setType(1);
					}
					info.setFileName(file.getName());
					info.setPfileName(path.getName());
					info.setLevel(level);
					info.setPath(file.getParent());
					fileInfoCache.put(file.getAbsolutePath(), info);
					files.add(info);
				}

			}
		}
		if (files.isEmpty()) {
			// type 2 marks an empty directory
			FileInfo info = new FileInfo();
			info.setType(2);
			info.setPfileName(path.getName());
			info.setLevel(level);
			info.setPath(path.getPath());
			files.add(info);
		} else {
			// The placeholder path is skipped, so sorting runs only on real entries.
			Collections.sort(files, fileComparator);
		}
		// 重置选择索引
		selectedPosition = -1;
		return true;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public String getFilePath(int position) {
		try {
			// A placeholder list refuses every position; an index past the list end returns null
			// instead of throwing.
			if (position < files.size()
					&& files.get(0).getType() != 2) {
				return files.get(position).getPath() + File.separator
						+ files.get(position).getFileName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public final String parentPath(String currentPath) {
		// For example, "/storage/emulated/0" gives "/storage/emulated", while "/sdcard" gives null
		// because its only separator is at index 0.
		int lastSeprator = currentPath.lastIndexOf("/");
		String parentPath = null;
		if (lastSeprator > 0) {
			parentPath = currentPath.substring(0, lastSeprator);
		}
		return parentPath;
	}

	/**
	 * 进入当前目录
	 */
	public String enterDirectory(int position) {
		String path = null;
		// The new level is one deeper than the entry opened; the path is returned even if the load
		// ran into an exception.
		if (position < files.size() && files.get(0).getType() != 2) {
			try {
				path = files.get(position).getPath() + File.separator
						+ files.get(position).getFileName();
				loadDirectory(new File(path), files.get(position).getLevel() + 1);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}
		return path;
	}

	/**
	 * 返回上一级目录
	 */
	public String goUp() {
		String parent = null;
		if(files.size()<=0){
			return null;
		}
		try {
			// Every entry, including the placeholder, stores the current directory as its path, so
			// the first entry's path identifies the directory being left. Its parent is loaded at
			// level 0.
			parent = parentPath(files.get(0).getPath());
			if(parent != null){
				loadDirectory(new File(parent), 0);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
		return parent;
	}

	@Override
	public int getCount() {
		if (files != null) {
			if (files.size() > 0
					&& files.get(0).getType() == 2) {
				return 0;
			}
			return files.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		if(view == null){
			view = inflater.inflate(R.layout.xm_ui_lib_filemanager_filelist,
					null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) view.findViewById(R.id.icon);
			holder.tvFileName = (TextView) view.findViewById(R.id.filename);
			holder.defaultTextColors = holder.tvFileName.getTextColors();
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}

		// The default colour is restored first because a recycled row may still carry the red
		// highlight from another position.
		holder.tvFileName.setTextColor(holder.defaultTextColors);
		if (files.get(position).getType() == 0) {
			holder.ivIcon.setImageResource(R.drawable.xm_ui_lib_folder);
		} else if (files.get(position).getType() == 1) {
			holder.ivIcon.setImageResource(R.drawable.xm_ui_lib_file);
			// Only file rows (type 1) can show the selection highlight; folders never do.
			if (selectedPosition == position) {
				holder.tvFileName.setTextColor(holder.tvFileName.getResources()
						.getColor(R.color.red_btn_bg_color));
			}
		}
		holder.tvFileName.setText(files.get(position).getFileName());
		return view;
	}

	public class ViewHolder {
		public ImageView ivIcon;
		public TextView tvFileName;
		public ColorStateList defaultTextColors;
	}
}
