/*
 * Shows local media on a two-page ViewPager, with videos on page 0 and photos on page 1, each page
 * a three-column RecyclerView backed by its own MediaGridAdapter. createContentView binds the
 * views first and then calls initViewPager, which builds the EditButtonListener presenter and
 * wires it to the four edit buttons, to both adapters and to the MessageDispatcher singleton
 * before loading media. The presenter reports back through the LocalMediaView methods:
 * setMediaLists fills both grids, onPhotoSearch and onVideoSearch add single items, and
 * updateEmptyViews refreshes them. Edit mode swaps the host activity's bottom menu for the edit
 * bar, and it is dropped on both pages whenever a swipe lands on another page.
 */
package com.mobile.myeye.mainpage.localmedia.view;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.mobile.myeye.fragment.BasePermissionFragment;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;
import com.ui.controls.ListSelectItem;

import app.util.FileUtils2;
import app.storage.FileStorage;
import app.dialog.MessageDialogs;
import app.media.MediaGridAdapter;
import app.media.MediaItem;

import mediapresenter.EditButtonListener;
import mediapager.MediaPagerAdapter;
import mediacontract.LocalMediaPresenter;
import mediacontract.LocalMediaView;

import message.MessageDispatcher;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaFragment extends BasePermissionFragment implements LocalMediaView {
    public IndicatorView tabIndicator;
    public ViewPager mediaPager;
    public View rootView3;
    public MessageDispatcher mediaManager;
    public LocalMediaPresenter presenter;
    public ListSelectItem restoreItem;
    public RecyclerView photoRecycler;

    public ImageView photoEmptyTip;
    public ImageView videoEmptyTip;

    public RecyclerView videoRecycler;

    /**
     * Value passed to selectAll on the next Select press, so the first press after entering edit
     * mode selects all, the next clears, and so on; setEditMode resets it to true.
     */
    public boolean allSelected = true;
    public MediaGridAdapter photoAdapter;

    public MediaGridAdapter videoAdapter;

    public RelativeLayout editBottomBar;

    public ButtonCheck deleteButton;
    public ButtonCheck cancelButton;
    public ButtonCheck selectButton;
    public ButtonCheck shareButton;

    @Override public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView3 = inflater.inflate(R.layout.fragment_media_main, container, false);
        bindViews(rootView3);
        initViewPager();
        return rootView3;
    }

    @Override
    public void updateEmptyViews() {
        photoAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();

        if (photoAdapter.getItems().size() == 0) {
            photoEmptyTip.setVisibility(View.VISIBLE);
        } else {
            photoEmptyTip.setVisibility(View.GONE);
        }
        if (videoAdapter.getItems().size() == 0) {
            videoEmptyTip.setVisibility(View.VISIBLE);
        } else {
            videoEmptyTip.setVisibility(View.GONE);
        }
    }

    public boolean hideEditBarIfVisible() {
        // Returns true only when the edit bar was already hidden; otherwise it leaves edit mode on
        // the current page and returns false.
        if (editBottomBar.getVisibility() == View.VISIBLE) {
            setEditMode(getCurrentAdapter(), false);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public MediaGridAdapter getCurrentAdapter() {
        // Index 0 maps to the video adapter and 1 to the photo adapter, matching the order pages
        // are added in initViewPager; any other index throws.
        int position = mediaPager.getCurrentItem();
        MediaGridAdapter currentAdapter;
        if (position == 1) {
            currentAdapter = photoAdapter;
        } else if (position == 0) {
            currentAdapter = videoAdapter;
        } else {
            throw new RuntimeException("???当前viewPager index = " + position);
        }
        return currentAdapter;
    }

    public ViewPager getMediaPager() {
        return mediaPager;
    }

    public final void initViewPager() {
        // The presenter must exist first because the buttons, both adapters and the dispatcher are
        // all handed this one instance.
        presenter = new EditButtonListener(this);
        deleteButton.setOnButtonClick(presenter);
        cancelButton.setOnButtonClick(presenter);
        selectButton.setOnButtonClick(presenter);
        shareButton.setOnButtonClick(presenter);

        List<View> views = new ArrayList<>();
        View videoLayout =
                LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, mediaPager, false);
        videoRecycler = videoLayout.findViewById(R.id.recycler_view);
        videoEmptyTip = videoLayout.findViewById(R.id.iv_no_pic_video_tip);
        GridLayoutManager videoGridLayoutManager = new GridLayoutManager(getContext(), 3);
        videoRecycler.setLayoutManager(videoGridLayoutManager);
        // Cell edge is the screen width minus the start padding counted for both sides, split into
        // three columns; for example 1080 wide with 12 padding gives (1080 - 24) / 3 = 352.
        int size =
                (screenWidth - (videoRecycler.getPaddingStart() * 2)) / 3;
        // Starts with an empty list; setMediaLists fills it once the presenter has loaded media.
        videoAdapter = new MediaGridAdapter(getActivity(), new ArrayList<>(), size);
        videoRecycler.setAdapter(videoAdapter);
        videoAdapter.setItemListener(presenter);
        views.add(videoLayout);

        View photoLayout =
                LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, mediaPager, false);
        photoRecycler = photoLayout.findViewById(R.id.recycler_view);
        photoEmptyTip = photoLayout.findViewById(R.id.iv_no_pic_video_tip);
        GridLayoutManager photoGridLayoutManager = new GridLayoutManager(getContext(), 3);
        photoRecycler.setLayoutManager(photoGridLayoutManager);
        int photoSize =
                (screenWidth - (photoRecycler.getPaddingStart() * 2)) / 3;
        photoAdapter = new MediaGridAdapter(getActivity(), new ArrayList<>(), photoSize);
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.setItemListener(presenter);
        views.add(photoLayout);

        // Page order here is what getCurrentAdapter and shareSelected rely on: videos first,
        // photos second.
        MediaPagerAdapter pagerAdapter = new MediaPagerAdapter(views);
        mediaPager.setAdapter(pagerAdapter);
        tabIndicator.setupWithViewPager(mediaPager);

        mediaPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Page that was current when the drag started; compared with the last selected page
            // once scrolling settles.
            private int startItem;
            private int position;

            @Override
            public void onPageSelected(int position) {
                //???因为每次滚动后都会调用这个方法，但是需要判断最后的position值选中位置动作完成
                this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //???滚动开始
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    startItem = mediaPager.getCurrentItem();
                }
                //???滚动结束，获取最后停顿的item position
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // A swipe that settles back on its starting page keeps edit mode; one that
                    // lands on the other page turns it off for both grids.
                    if (startItem != position) {
                        if (photoAdapter.isEditMode()) {
                            setEditMode(photoAdapter, false);
                        }
                        if (videoAdapter.isEditMode()) {
                            setEditMode(videoAdapter, false);
                        }
                    }
                }
            }
        });

        mediaManager = MessageDispatcher.getInstance();
        // The presenter is registered with the shared dispatcher both as listener and as callback,
        // so dispatched media messages reach it.
        mediaManager.registerListener(presenter);
        mediaManager.registerCallback(presenter);
        // Loading runs only after both adapters exist, since the results are written into them.
        presenter.loadMedia();

        // The restore row appears only when FileStorage reports that media needs migrating.
        if (FileStorage.getInstance(getContext()).needsMediaMigration(getContext())) {
            restoreItem.setVisibility(View.VISIBLE);
        } else {
            restoreItem.setVisibility(View.GONE);
        }
    }

    public final void bindViews(View fragment) {
        tabIndicator = fragment.findViewById(R.id.indicator_view);
        mediaPager = fragment.findViewById(R.id.media_view_pager);

        editBottomBar = fragment.findViewById(R.id.media_edit_bottom);

        deleteButton = fragment.findViewById(R.id.edit_delete);
        cancelButton = fragment.findViewById(R.id.edit_cancle);
        selectButton = fragment.findViewById(R.id.edit_select);
        shareButton = fragment.findViewById(R.id.edit_share);

        restoreItem = fragment.findViewById(R.id.lsi_have_files_need_restore);
        // Clicking the restore row asks for confirmation; on confirm restoreDb runs, and its
        // callback hides the row only when the restore completed, but reloads media in either case
        // if the presenter exists.
        restoreItem.setOnClickListener(v -> MessageDialogs.showConfirmCancelDialog(getContext(),
                FunSDK.TS("TR_Have_Files_Need_Restore_Tips"), v1 ->
                        FileStorage.getInstance(getContext()).restoreDb(getContext(), completed -> {
                            if (completed) {
                                restoreItem.setVisibility(
                                        View.GONE);
                            }
                            if (presenter != null) {
                                presenter.loadMedia();
                            }
                        }), null));
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public void toggleSelection() {
        // Reads the current page's adapter and flips its edit mode.
        setEditMode(getCurrentAdapter(), !getCurrentAdapter().isEditMode());
    }

    @Override
    public void setEditMode(MediaGridAdapter adapter, boolean edit) {
        // A null adapter is skipped, but the edit bar and bottom menu are still switched.
        if (adapter != null) {
            adapter.setEditMode(edit);
        }
        if (edit) {
            ((MainPageActivity) attachedActivity).hideBottomMenu();
            editBottomBar.setVisibility(View.VISIBLE);
            // The bar slides in with the popshow animation only when shown; hiding it is
            // immediate.
            Animation anim = AnimationUtils.loadAnimation(attachedActivity, R.anim.popshow_anim);
            editBottomBar.startAnimation(anim);
            allSelected = true;
        } else {
            ((MainPageActivity) attachedActivity).showBottomMenu();
            editBottomBar.setVisibility(View.GONE);
        }
    }

    public final void shareSelected() {
        MediaGridAdapter adapter = getCurrentAdapter();
        List<String> selectedFiles = new ArrayList<>();
        // Collects the file path of each selected item on the current page.
        for (int index = 0; index < adapter.getSelectedItems().size(); index++) {
            selectedFiles.add(adapter.getSelectedItems().get(index).getPath());
        }
        if (selectedFiles.size() > 0) {
            // On the video page only one file can be shared at a time; selecting two or more shows
            // a toast and shares nothing.
            if (mediaPager.getCurrentItem() == 0) {
                //???目前，视频分享一次只能一个
                if (selectedFiles.size() > 1) {
                    Toast.makeText(attachedActivity, FunSDK.TS("TR_Share_Video_Tip"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    presenter.shareVideo(selectedFiles.get(0));
                }
            } else if (mediaPager.getCurrentItem() == 1) {
                presenter.sharePictures(selectedFiles);
            }
        } else {
            Toast.makeText(attachedActivity, FunSDK.TS("TR_Share_Tip"), Toast.LENGTH_SHORT).show();
        }
        // Edit mode is left whatever the outcome, including when nothing was selected.
        setEditMode(adapter, false);
    }

    @Override
    public void onPhotoSearch(String filter) {
        // Each step is skipped while its view or adapter has not yet been created; the list
        // scrolls to the top, then the parsed item is added to the adapter.
        if (photoRecycler != null) {
            photoRecycler.scrollToPosition(0);
        }
        if (photoAdapter != null) {
            photoAdapter.addItem(presenter.parseMediaItem(filter));
        }
    }

    @Override
    public void setMediaLists(List<MediaItem> photoList, List<MediaItem> videoList) {
        photoAdapter.setItems(photoList);
        videoAdapter.setItems(videoList);
    }

    @Override
    public Context getAppContext() {
        return getContext();
    }

    @Override
    public void onVideoSearch(String filter) {
        if (videoRecycler != null) {
            videoRecycler.scrollToPosition(0);
        }
        if (videoAdapter != null) {
            videoAdapter.addItem(presenter.parseMediaItem(filter));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Media is reloaded on every resume; this is skipped while the presenter has not been
        // built.
        if (presenter != null) {
            presenter.loadMedia();
        }
    }

    @Override
    public boolean onEditButtonClick(ButtonCheck button, boolean isEdit) {
        // The action always applies to the adapter of the page now shown, and the method returns
        // false in every case.
        MediaGridAdapter adapter = getCurrentAdapter();
        switch (button.getId()) {
            case R.id.edit_cancle:
                setEditMode(adapter, false);
                break;

            case R.id.edit_delete:
                // Each selected file is deleted from storage, then the same selection is removed
                // from the adapter before edit mode ends.
                for (int index = 0; index < adapter.getSelectedItems().size(); index++) {
                    FileUtils2.deleteFile(adapter.getSelectedItems().get(index).getPath());
                }
                adapter.removeItems(adapter.getSelectedItems());
                setEditMode(adapter, false);
                break;

            case R.id.edit_select:
                // Applies the stored flag and then inverts it, so repeated presses alternate
                // between select-all and clear.
                adapter.selectAll(allSelected);
                allSelected = !allSelected;
                break;

            case R.id.edit_share:
                // On API 23 to 28 the write permission is requested first and sharing happens only
                // from onPermissionGranted; other versions share at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    requestPermissionIfNeeded(FunSDK.TS("TR_No_Permission_WRITE_EXTERNAL_STORAGE"),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    shareSelected();
                }
                break;
            default:
        }
        return false;
    }

    @Override public void onSettingsReturned(boolean isGranted, String perm) {

    }

    @Override public void onPermissionRequestStart() {

    }

    @Override public void onPermissionGranted(String perm) {
        // Only a grant of the storage-write permission leads to sharing; other grants are ignored.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm)) {
            shareSelected();
        }
    }

    @Override
    public void onPermissionDenied(String perm) {

    }
}
