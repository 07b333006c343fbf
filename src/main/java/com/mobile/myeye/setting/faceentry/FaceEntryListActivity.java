/*
 * Lists the face users stored on a device in a grid, downloads each user's face image, and deletes
 * the users picked in edit mode. onResume asks the device for the user list, and every reply comes
 * back through OnFunSDKResult, which branches on the command name in msgContent.str. A list reply
 * refills faceUsers and starts a chain that fetches images one at a time: each reply caches the
 * image as devSn_FaceID.jpg in the temp images directory and schedules the next user's request
 * after 100 ms. Deletion is also a chain: deleteNextSelected sends one delete, and each successful
 * reply removes that user and sends the next.
 */
package com.mobile.myeye.setting.faceentry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.setting.faceentry.entity.FaceAIUser;
import com.taba.cctvpro.R;

import adapter.FaceEntryAdapter;
import adapter.OnFaceItemListener;
import app.base.BaseActivity;
import app.storage.FileStorage;
import config.ByteConverter;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceEntryListActivity extends BaseActivity implements OnFaceItemListener {
    public ImageView backButton;
    public TextView cancelButton;
    public TextView editButton;
    public GridView gridView;

    /**
     * Passed to FaceEntryAdapter in initData and afterwards only refilled or edited in place,
     * never reassigned.
     */
    public List<FaceAIUser> faceUsers = new ArrayList<>();
    public FaceEntryAdapter faceAdapter;
    public String devSn;
    public int channel;
    /**
     * Number of delete requests sent in the current deletion run; deleteNextSelected adds one per
     * request and the progress text shows it, e.g. 1, 2, 3 for three selected users, until it is
     * set back to 0 when no selected user is left.
     */
    public int selectCount = 0;

    @Override
    public int OnFunSDKResult(android.os.Message message, com.lib.MsgContent msgContent) {
        // Every device command sent here replies with what 5131. msgContent.str names the command,
        // and seq is the last argument given to DevCmdGeneral. That is the FaceID for both
        // GetFaceImage and FaceImport.
        if (message.what == 5131) {
            // A negative arg1 marks a failed command; the loading dialog is closed for every
            // failure, including one in the middle of a deletion run, after which no further
            // delete is sent.
            if (message.arg1 < 0) { // 失败
                LoadingDialog.dismiss();
                // Error -11405 on the list command is passed over silently and any other list
                // error is reported with the last flag true, while failures of commands other than
                // the list and image fetches are reported with false.
                if (msgContent.str.equals("FaceAIUserList")) {
                    // 忽略 -11405 错误
                    if (message.arg1 != -11405) {
                        ErrorReporter.getInstance().report(message.what, message.arg1, msgContent.str, true);
                    }
                } else if (msgContent.str.equals("GetFaceImage")) {
                    if (isFinishing()) return 0;
                    // 当某张图片获取失败时，也尝试获取下一张
                    for (int i = 0; i < faceUsers.size(); i++) {
                        // A failed image fetch still advances the chain: the user whose FaceID
                        // equals seq is found and the one after it is requested. If seq matches no
                        // user, for example after the list was reloaded, the chain stops here.
                        FaceAIUser user = faceUsers.get(i);
                        if (user.getFaceID() == msgContent.seq) {
                            Log.e("lmy", "GET_FACE_IMAGE: faceId:" + msgContent.seq + "  name:" + user.getName() + "  arg1:" + message.arg1);
                            int finalI = i + 1;
                            if (finalI < faceUsers.size()) {
                                // The next user is read now, before the 100 ms pause, and the
                                // request is sent from the worker thread itself, unlike the
                                // success path below, which posts back to the main thread and
                                // reads the list there.
                                FaceAIUser userData = faceUsers.get(finalI);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(100);
                                            JSONObject json = new JSONObject();
                                            try {
                                                json.put("SessionID", "0x00000001");
                                                json.put("Name", "GetFaceImage");
                                                JSONObject imageJson = new JSONObject();
                                                imageJson.put("FaceID", userData.getFaceID());
                                                json.put("GetFaceImage", imageJson);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            FunSDK.DevCmdGeneral(allocHandle(), devSn, 2506, "GetFaceImage", 4096, 5000, json.toString().getBytes(), -1, userData.getFaceID());
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            break;
                        }
                    }
                } else {
                    ErrorReporter.getInstance().report(message.what, message.arg1, msgContent.str, false);
                }
            } else { // 成功
                // Replies with a null or empty payload are ignored for every command, so none of
                // the handling below runs for them.
                if (msgContent.pData != null && msgContent.pData.length > 0) {
                    if (msgContent.str.equals("FaceAIUserList")) {
                        LoadingDialog.dismiss();
                        HandleConfigData configData = new HandleConfigData<>();
                        // The payload is decoded by ByteConverter before HandleConfigData parses
                        // it into FaceAIUser objects; if parsing fails, the old list stays on
                        // screen and no image fetch starts.
                        if (configData.getDataObj(ByteConverter.decode(msgContent.pData), FaceAIUser.class)) {
                            List<FaceAIUser> newList = (List<FaceAIUser>) configData.getObj();
                            
                            // 清空旧数据
                            if (faceUsers.size() != 0) {
                                faceUsers.clear();
                            }
                            // The list is emptied and refilled rather than reassigned because the
                            // adapter was given this list object in initData; selection flags from
                            // before the reload go away with the old objects.
                            faceUsers.addAll(newList);
                            
                            if (faceAdapter != null) {
                                faceAdapter.notifyDataSetChanged();
                            }

                            // 获取第一张人脸图
                            if (faceUsers.size() > 0) {
                                // Only the first image is requested here; each reply for it,
                                // success or failure, triggers the request for the next index.
                                FaceAIUser user = faceUsers.get(0);
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("SessionID", "0x00000001");
                                    json.put("Name", "GetFaceImage");
                                    JSONObject imageJson = new JSONObject();
                                    imageJson.put("FaceID", user.getFaceID());
                                    json.put("GetFaceImage", imageJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                FunSDK.DevCmdGeneral(allocHandle(), devSn, 2506, "GetFaceImage", 4096, 5000, json.toString().getBytes(), -1, user.getFaceID());
                            }
                        }
                    } else if (msgContent.str.equals("FaceImport")) {
                        // seq here is the FaceID sent by deleteNextSelected. The reply is skipped if
                        // that user is no longer in the list, for example after a reload in onResume.
                        int index = -1;
                        for (int i = 0; i < faceUsers.size(); i++) {
                            if (faceUsers.get(i).getFaceID() == msgContent.seq) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            FaceAIUser user = faceUsers.get(index);
                            // 删除图片文件
                            String storeImagePath = FileStorage.getInstance(this).getTempImagesDir() + "/" + devSn + "_" + user.getFaceID() + ".jpg";
                            // The cached image is removed under the same devSn_FaceID.jpg name
                            // that the image fetch wrote and deleteNextSelected read.
                            File imageFile = new File(storeImagePath);
                            if (imageFile.exists()) imageFile.delete();

                            // index is an int, so this calls remove(int), which removes by position,
                            // not by object.
                            faceUsers.remove(index);
                            faceAdapter.notifyDataSetChanged();
                            
                            // 继续删除下一个
                            if (!deleteNextSelected()) {
                                // Reached when deleteNextSelected found no selected user left: the
                                // counter is reset, the dialog closed and edit mode left;
                                // otherwise it has already sent the next delete.
                                selectCount = 0;
                                LoadingDialog.dismiss();
                                setEditMode(false);
                                Toast.makeText(this, FunSDK.TS("Delete_Success"), Toast.LENGTH_SHORT).show();
                            } else {
                                LoadingDialog.show(String.format(FunSDK.TS("TR_Delete_Info_Hint"), selectCount));
                                LoadingDialog.setCancelable(false);
                            }
                        }
                    } else if (msgContent.str.equals("GetFaceImage")) {
                        // The image bytes are written whole to devSn_FaceID.jpg, replacing any
                        // earlier file of that name; a write error is only logged and the chain
                        // still moves on.
                        String storeImagePath = FileStorage.getInstance(this).getTempImagesDir() + "/" + devSn + "_" + msgContent.seq + ".jpg";
                        Log.e("lmy", "GET_FACE_IMAGE: faceId:" + msgContent.seq + "   pData.length:" + msgContent.pData.length);
                        File imageFile = new File(storeImagePath);
                        try {
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            fos.write(msgContent.pData);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        
                        // 继续获取下一张
                        for (int i = 0; i < faceUsers.size(); i++) {
                            FaceAIUser user = faceUsers.get(i);
                            if (user.getFaceID() == msgContent.seq) {
                                int finalI = i + 1;
                                if (finalI < faceUsers.size()) {
                                    // The worker thread only waits 100 ms between requests; the
                                    // request itself is built on the main thread through the
                                    // Handler, where the list is read.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(100);
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The list may have been reloaded or shortened by a
                                                        // deletion during the wait, so the index is checked
                                                        // again, and if it is past the end the chain stops.
                                                        if (finalI >= faceUsers.size()) return;
                                                        FaceAIUser nextUser = faceUsers.get(finalI);
                                                        JSONObject json = new JSONObject();
                                                        try {
                                                            json.put("SessionID", "0x00000001");
                                                            json.put("Name", "GetFaceImage");
                                                            JSONObject imageJson = new JSONObject();
                                                            imageJson.put("FaceID", nextUser.getFaceID());
                                                            json.put("GetFaceImage", imageJson);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        FunSDK.DevCmdGeneral(allocHandle(), devSn, 2506, "GetFaceImage", 4096, 5000, json.toString().getBytes(), -1, nextUser.getFaceID());
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                                break;
                            }
                        }
                        // Redraws the grid after the image file has been written.
                        faceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.tv_cancel) {
            setEditMode(false);
        } else if (viewId == R.id.tv_edit_face) {
            // 编辑/删除按钮
            if (faceAdapter != null) {
                // The edit button has two roles: outside edit mode it enters it; in edit mode it
                // starts a deletion run or, with nothing selected, only shows a hint.
                if (faceAdapter.isEditMode()) {
                    if (deleteNextSelected()) {
                        // Replaces the Waiting2 text that deleteNextSelected just showed with a
                        // progress text formatted from selectCount.
                        LoadingDialog.show(String.format(FunSDK.TS("TR_Delete_Info_Hint"), selectCount));
                        LoadingDialog.setCancelable(false);
                    } else {
                        Toast.makeText(this, FunSDK.TS("TR_Select_Info_Hint"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setEditMode(true);
                }
            }
        }
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_face_list);
        backButton = findViewById(R.id.iv_back);
        cancelButton = findViewById(R.id.tv_cancel);
        editButton = findViewById(R.id.tv_edit_face);
        gridView = findViewById(R.id.gridView);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        devSn = intent.getStringExtra("devSn");
        channel = intent.getIntExtra("channel", -1);

        // Both extras are required: without devSn, or with no channel (default -1), the screen
        // closes before the adapter is created, which is why later code checks faceAdapter for
        // null.
        if (devSn == null || channel == -1) {
            finish();
            return;
        }

        faceAdapter = new FaceEntryAdapter(this, faceUsers, devSn);
        gridView.setAdapter(faceAdapter);
        faceAdapter.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadingDialog.attach(this);
        // Runs on every resume, including the return from FaceAddActivity, so the list is fetched
        // again each time this screen comes back.
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        // The list command carries no payload and seq 0; its reply is handled under
        // "FaceAIUserList" in OnFunSDKResult.
        FunSDK.DevCmdGeneral(allocHandle(), devSn, 2504, "FaceAIUserList", 4096, 5000, null, -1, 0);
        // Edit mode is left on each resume because the reload replaces the user objects and their
        // selection flags.
        if (faceAdapter != null && faceAdapter.isEditMode()) {
            setEditMode(false);
        }
    }

    @Override
    public void onItemClick(int position) {
        // A click one past the last user, at position faceUsers.size(), opens FaceAddActivity;
        // clicks on users only toggle their selection in edit mode and do nothing otherwise.
        if (position == faceUsers.size()) {
            Intent intent = new Intent(this, FaceAddActivity.class);
            intent.putExtra("devSn", devSn);
            intent.putExtra("channel", channel);
            // onActivityResult only hands this result to super; the list is refetched in onResume
            // instead.
            startActivityForResult(intent, 100);
        } else {
            if (faceAdapter.isEditMode()) {
                FaceAIUser user = faceUsers.get(position);
                user.setSelect(!user.isSelect());
                faceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLongClick(int position) {
        if (faceAdapter != null) {
            if (faceAdapter.isEditMode()) {
                setEditMode(false);
            } else {
                setEditMode(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and closes the screen only when edit mode is already off.
        if (faceAdapter != null && faceAdapter.isEditMode()) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Scans from the end, so the selected user with the highest index is sent first. Only one
     * request goes out per call, and the method returns false when no user is selected.
     */
    public final boolean deleteNextSelected() {
        // 从后往前遍历
        for (int i = faceUsers.size() - 1; i >= 0; i--) {
            FaceAIUser user = faceUsers.get(i);
            if (user.isSelect()) {
                selectCount++;
                JSONObject json = new JSONObject();
                try {
                    json.put("Name", "FaceImport");
                    json.put("SessionID", "0x00000002");
                    JSONObject imageJson = new JSONObject();
                    imageJson.put("FaceID", user.getFaceID());
                    imageJson.put("Action", "del");
                    json.put("FaceImport", imageJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String info = json.toString();
                // The delete request carries the cached face image if one exists; a missing or
                // empty file gives an empty array, so the packet then holds only the header and
                // the JSON.
                byte[] jpgData = readFileBytes(FileStorage.getInstance(this).getTempImagesDir() + "/" + devSn + "_" + user.getFaceID() + ".jpg");
                byte[] data = buildPacket(jpgData, info);
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                // seq 设置为该用户的 FaceID，这样回调时可以准确定位要删除的对象
                FunSDK.DevCmdGeneral(allocHandle(), devSn, 3014, "FaceImport", 4096, 5000, data, -1, user.getFaceID());
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps the back and cancel buttons, relabels the edit button and switches the adapter's mode;
     * users' selection flags are left as they are.
     */
    public final void setEditMode(boolean isEdit) {
        if (isEdit) {
            backButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            editButton.setText(FunSDK.TS("Delete"));
            if (faceAdapter != null) {
                faceAdapter.setEditMode(true);
                faceAdapter.notifyDataSetChanged();
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            editButton.setText(FunSDK.TS("Edit"));
            if (faceAdapter != null) {
                faceAdapter.setEditMode(false);
                faceAdapter.notifyDataSetChanged();
            }
        }
    }

    public final byte[] readFileBytes(String path) {
        File file = new File(path);
        // A missing or empty file yields a zero-length array rather than null, which buildPacket
        // handles as an image length of 0.
        if (!file.exists() || file.length() == 0) return new byte[0];
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] arr = new byte[(int) file.length()];
            while (fis.read(arr) != -1) {
                System.arraycopy(arr, 0, bytes, 0, (int) file.length());
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public final byte[] buildPacket(byte[] jpgData, String jsonStr) {
        // Packet layout: a 32-byte header with the image length in bytes 0–3 and the JSON byte
        // length in bytes 8–11, both little-endian, all other header bytes zero; then the image;
        // then the JSON. A 1000-byte image and 60-byte JSON give 1092 bytes, with the image at
        // offsets 32–1031 and the JSON at 1032–1091.
        byte[] head = new byte[32];
        byte[] jpgLen = intToBytes(jpgData.length);
        System.arraycopy(jpgLen, 0, head, 0, jpgLen.length);
        // Lengths and copies use the encoded byte count of the JSON, not its character count.
        byte[] jsonLen = intToBytes(jsonStr.getBytes().length);
        System.arraycopy(jsonLen, 0, head, 8, jsonLen.length);
        byte[] packet = new byte[32 + jpgData.length + jsonStr.getBytes().length];
        System.arraycopy(head, 0, packet, 0, 32);
        System.arraycopy(jpgData, 0, packet, 32, jpgData.length);
        System.arraycopy(jsonStr.getBytes(), 0, packet, jpgData.length + 32, jsonStr.getBytes().length);
        return packet;
    }

    public final byte[] intToBytes(int n) {
        // Little-endian, lowest byte first: 1000 (0x000003E8) gives E8 03 00 00.
        byte[] b = new byte[4];
        b[3] = (byte) (n >> 24 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[0] = (byte) (n & 0xff);
        return b;
    }
}
