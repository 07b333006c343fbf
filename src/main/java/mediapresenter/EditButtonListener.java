/*
 * Builds the local media screen's lists from two storage folders, hands them to the view, and then
 * keeps the view in step with files reported as saved. Grid events come here. A tap opens a viewer
 * activity, a long press turns on edit mode for the current adapter, and edit-button clicks go
 * straight back to the view. Sharing turns each path into a content or file URI and opens a system
 * chooser.
 */
package mediapresenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lib.FunSDK;
import com.mobile.myeye.activity.LocalImageShowActivity;
import com.mobile.myeye.activity.LocalVideoActivity;
import com.ui.controls.ButtonCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media.MediaItem;
import app.media.SelectableMediaItem;
import app.storage.FileStorage;
import mediacontract.LocalMediaPresenter;
import mediacontract.LocalMediaView;
import message.MessageDispatcher;

/**
 * Presenter of the local media screen. Pictures are the files of the snapshot folder, videos the
 * .mp4 files of the recording folder. A tap opens the file (outside edit mode), a long press
 * starts the edit mode, the edit buttons go to the view, and saved files are added as they come.
 */
public class EditButtonListener implements LocalMediaPresenter {
    public static final String VIDEO_SUFFIX = ".mp4";
    /**
     * hasSuffix lower-cases the name before comparing, so every entry here must itself be
     * lower-case to match.
     */
    public static final String[] PICTURE_SUFFIXES = {".jpg", ".jpeg", ".png", ".fyuv"};

    public LocalMediaView view;

    public EditButtonListener(LocalMediaView view) {
        this.view = view;
    }

    @Override
    public void loadMedia() {
        FileStorage storage = FileStorage.getInstance(view.getAppContext());
        List<MediaItem> photos = listMedia(storage.getSnapshotDir(), PICTURE_SUFFIXES);
        List<MediaItem> videos = listMedia(storage.getVideoRecordDir(), new String[]{VIDEO_SUFFIX});
        view.setMediaLists(photos, videos);
        view.updateEmptyViews();
    }

    public final List<MediaItem> listMedia(String dir, String[] suffixes) {
        List<MediaItem> items = new ArrayList<MediaItem>();
        // A null folder, or one that listFiles cannot read (missing or not a directory), yields an
        // empty list, so the view still receives both lists.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return items;
        }
        // File compares by path, so items appear in name order within the folder.
        Arrays.sort(files);
        for (File file : files) {
            // Sub-folders are skipped. A file named CLIP.MP4 is kept, because the name is
            // lower-cased first.
            if (file.isFile() && hasSuffix(file.getName(), suffixes)) {
                items.add(parseMediaItem(file.getAbsolutePath()));
            }
        }
        return items;
    }

    public static boolean hasSuffix(String name, String[] suffixes) {
        String lower = name.toLowerCase();
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MediaItem parseMediaItem(String path) {
        SelectableMediaItem item = new SelectableMediaItem(path);
        // The flags come from the suffix alone: a.mp4 is playable, b.fyuv is a fisheye picture,
        // c.jpg is neither.
        item.playable = path.toLowerCase().endsWith(VIDEO_SUFFIX);
        item.fishEyeCover = path.toLowerCase().endsWith(".fyuv");
        return item;
    }

    /**
     * Saved snapshots go to the picture page, saved recordings to the video page.
     */
    @Override
    public void onMediaFileAdded(int type, String path) {
        if (type == MessageDispatcher.TYPE_VIDEO) {
            view.onVideoSearch(path);
        } else {
            view.onPhotoSearch(path);
        }
        // Runs after every added file so the empty-state views reflect the new counts.
        view.updateEmptyViews();
    }

    /**
     * In edit mode the grid itself toggles the selection; otherwise the file is opened.
     */
    @Override
    public void onItemClick(View v, MediaItem itemBean, int pos, boolean isEditMode) {
        if (isEditMode || itemBean == null || itemBean.getPath() == null) {
            return;
        }
        Activity activity = view.getHostActivity();
        Intent intent;
        // The same .mp4 test as listMedia picks the viewer. The video viewer takes an array of
        // paths, here holding one.
        if (itemBean.getPath().toLowerCase().endsWith(VIDEO_SUFFIX)) {
            intent = new Intent(activity, LocalVideoActivity.class);
            intent.putExtra("filePaths", new String[]{itemBean.getPath()});
        } else {
            intent = new Intent(activity, LocalImageShowActivity.class);
            intent.putExtra("iamgePath", itemBean.getPath());
        }
        activity.startActivity(intent);
    }

    @Override
    public void onItemLongClick(View v, MediaItem itemBean, int pos, boolean isEditMode) {
        // A long press while already in edit mode does nothing, so it never toggles edit mode off.
        if (!isEditMode) {
            view.setEditMode(view.getCurrentAdapter(), true);
        }
    }

    @Override
    public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
        return view.onEditButtonClick(button, isChecked);
    }

    @Override
    public void shareVideo(String path) {
        share(Intent.ACTION_SEND, "video/*", Collections.singletonList(path));
    }

    @Override
    public void sharePictures(List<String> paths) {
        // One picture is sent as a single stream, and two or more as a list; for example, three
        // paths give ACTION_SEND_MULTIPLE.
        share(paths.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE, "image/*", paths);
    }

    public final void share(String action, String mimeType, List<String> paths) {
        Activity activity = view.getHostActivity();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            uris.add(toUri(activity, path));
        }
        Intent intent = new Intent(action);
        intent.setType(mimeType);
        // The read grant lets the receiving app open the content URIs without its own storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // ACTION_SEND expects a single Uri extra and the multiple action expects an ArrayList, so
        // the extra's type follows the action.
        if (Intent.ACTION_SEND.equals(action)) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        activity.startActivity(Intent.createChooser(intent, FunSDK.TS("share")));
    }

    /**
     * Files are handed out through the app's file provider where the system requires it.
     */
    public static Uri toUri(Context context, String path) {
        File file = new File(path);
        // From Android 7 on, passing file URIs to other apps throws FileUriExposedException, so a
        // FileProvider content URI is used instead. Its authority, the package name plus
        // .fileprovider, must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
