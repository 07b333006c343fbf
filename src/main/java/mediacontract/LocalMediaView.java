package mediacontract;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ui.controls.ButtonCheck;

import java.util.List;

import app.media.MediaGridAdapter;
import app.media.MediaItem;

/**
 * The local media screen: a video page and a picture page, each a grid that can enter an edit
 * mode for selecting, deleting and sharing.
 */
public interface LocalMediaView {
    Context getAppContext();

    FragmentActivity getHostActivity();

    void setMediaLists(List<MediaItem> photoList, List<MediaItem> videoList);

    void updateEmptyViews();

    /** A picture file was saved and is added to the picture page. */
    void onPhotoSearch(String path);

    /** A video file was saved and is added to the video page. */
    void onVideoSearch(String path);

    MediaGridAdapter getCurrentAdapter();

    void setEditMode(MediaGridAdapter adapter, boolean edit);

    boolean onEditButtonClick(ButtonCheck button, boolean isChecked);
}
