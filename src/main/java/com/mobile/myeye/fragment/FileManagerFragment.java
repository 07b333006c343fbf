/*
 * Lets the user browse local storage in a list and confirm a path. newInstance stores a start
 * directory and a file suffix as arguments, and initPath reads them once the view exists and
 * builds the FileBrowserAdapter. Item clicks and the back button update the path label and enable
 * OK only for an acceptable choice. OK hands the label text to the host when the host implements
 * OnPathConfirmedListener, then closes through the activity's back press.
 */
package com.mobile.myeye.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.lib.FunSDK;
import com.mobile.myeye.MyEyeApplication;
import com.taba.cctvpro.R;

import app.adapters.FileBrowserAdapter;
import app.dialog.MessageDialogs;
import util.StringUtils2;

import java.io.File;

public class FileManagerFragment extends ListFragment implements View.OnClickListener {

    public interface OnPathConfirmedListener {
        void onPathConfirmed(String path);
    }

    public String currentPath = null;
    public String fileSuffix;
    public FileBrowserAdapter fileAdapter = null;
    public TextView pathView = null;
    public Button okButton;
    public OnPathConfirmedListener pathListener;

    /**
     * A null currpath makes initPath fall back to the download path on Android 10 and later, or to
     * external storage before that.
     */
    public static FileManagerFragment newInstance(String currpath, String fileSuffix) {
        Bundle bundle = new Bundle();
        bundle.putString("cur_path", currpath);
        bundle.putString("file_suffix", fileSuffix);

        FileManagerFragment fragment = new FileManagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The listener is set only when the host activity implements the interface; otherwise OK
        // just closes without reporting a path.
        if (context instanceof OnPathConfirmedListener) {
            pathListener = (OnPathConfirmedListener) context;
        }
        super.onAttach(context);
    }

    public void onBack(View v) {
        // goUp returns the new path; an empty result leaves the label and the OK button as they
        // were.
        String path = fileAdapter.goUp();
        if (!StringUtils2.isEmpty(path)) {
            File f = new File(path);
            pathView.setText(path);
            // OK is allowed with no suffix filter, or when the path is a file ending in the
            // suffix; e.g. suffix ".bin" enables it for "/a/fw.bin" but not for a directory.
            if (StringUtils2.isEmpty(fileSuffix) || (path.endsWith(fileSuffix) && !f.isDirectory())) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    }

    public void onCancel(View v) {
        // Closing goes through the activity's back handling, which onOk also uses after reporting.
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xm_ui_lib_cancel:
                onCancel(v);
                break;
            case R.id.xm_ui_lib_back:
                onBack(v);
                break;
            case R.id.xm_ui_lib_ok:
                onOk(v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.xm_ui_lib_filemanager, null);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pathListener = null;
    }

    public void onOk(View v) {
        if (pathListener != null) {
            // Reports the label text, which is whatever path was last shown.
            pathListener.onPathConfirmed(pathView.getText().toString());
        }
        onCancel(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning true consumes every touch that reaches the root, so it does not pass to views
        // behind this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(
                    View v,
                    MotionEvent event) {
                return true;
            }
        });
        pathView = view.findViewById(R.id.xm_ui_lib_path);
        pathView.setText(MyEyeApplication.downloadPath+"");
        okButton = view.findViewById(R.id.xm_ui_lib_ok);
        okButton.setOnClickListener(this);
        view.findViewById(R.id.xm_ui_lib_back).setOnClickListener(this);
        view.findViewById(R.id.xm_ui_lib_cancel).setOnClickListener(this);
        // initPath needs pathView and okButton already found, and must run before setListAdapter
        // because it creates fileAdapter.
        initPath();
        setListAdapter(fileAdapter);
        if (fileAdapter != null && fileAdapter.getCount() == 0) {
            // The empty-folder tip is shown only on Android 10 and later; its click handler is
            // empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MessageDialogs.showConfirmDialogWithFlag(getContext(), FunSDK.TS("TR_AndroidQ_Local_Update_Empty_Tips"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, true);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        String path = fileAdapter.getFilePath(position);
        if (!StringUtils2.isEmpty(path)) {
            File f = new File(path);
            pathView.setText(path);
            // A matching file is marked selected; anything else, including a file without the
            // suffix, goes to enterDirectory with OK disabled. With no suffix every item is
            // selected rather than entered.
            if (StringUtils2.isEmpty(fileSuffix) || (path.endsWith(fileSuffix) && !f.isDirectory())) {
                okButton.setEnabled(true);
                fileAdapter.setSelectedPosition(position);
            } else {
                okButton.setEnabled(false);
                fileAdapter.enterDirectory(position);
            }
        }
    }

    public final void initPath() {
        Bundle arguments = getArguments();
        currentPath = arguments.getString("cur_path");
        fileSuffix = arguments.getString("file_suffix");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (currentPath == null) {
                currentPath = MyEyeApplication.downloadPath + "";
            }
        } else {
            if (currentPath == null) {
                currentPath = Environment.getExternalStorageDirectory() + "";
            }
        }
        // OK starts enabled only when there is no suffix filter, since nothing is chosen yet.
        okButton.setEnabled(StringUtils2.isEmpty(fileSuffix));
        pathView.setText(currentPath);
        fileAdapter = new FileBrowserAdapter(getActivity(), currentPath);
    }
}
