/*
 * Uploads a custom alarm audio clip to chosen channels of the current device. The audio buffer and
 * its length arrive as a sticky EventBus TaggedValue. initViews requests SystemInfo, and that
 * reply builds one list item per channel from the video input count up to the device channel
 * count. A NetUse.DigitalHumanAbility reply then marks which items support alarm voice tip types.
 * Save gathers either every supported channel or the selected ones, describes the file in an
 * OPFileBean and starts a file transfer. The transfer replies then send audioBuffer in chunks of
 * up to 32 KB until its position reaches audioLength, after which the transfer is stopped and the
 * screen closes.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ChannelAdapter;
import adapter.ChannelAdapter.ChannelItem;
import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.model.TaggedValue;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DigitalHumanAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.OPFileBean;
import com.lib.bean.SystemInfoBean;
import com.taba.cctvpro.R;

import config.ByteConverter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择通道并上传自定义报警提示音。
 */
public class SelectChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Handle returned by DevStartFileTransfer. It is passed to DevStopFileTransfer once every
     * chunk has been sent.
     */
    public int transferHandle;
    /**
     * Audio received through EventBus. Its position is the upload cursor, which each chunk read
     * advances.
     */
    public ByteBuffer audioBuffer;
    /**
     * Number of bytes to upload, taken from the event's index.
     */
    public int audioLength;
    /**
     * True when save should target every supported channel, and false for the selected items only.
     */
    public boolean selectAll;
    public ListView channelListView;
    /**
     * Read from DeviceManager once, when the activity object is constructed.
     */
    public int currentChannel = DeviceManager.getInstance().currentChannel;
    public String devSn;

    public int[] channels;
    public TextView channelText, selectAllText;
    public ChannelAdapter adapter;
    public List<ChannelItem> channelItems;


    /**
     * The device serial is also fixed at construction from DeviceManager's current device.
     */
    public SelectChannelActivity() {
        this.devSn = DeviceManager.getInstance().currentDevId;
        channelItems = new ArrayList<>();
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_select_channel);
        initViews();
        // Registering delivers any pending sticky TaggedValue on the main thread, so audioBuffer
        // can be set straight away.
        EventBus.getDefault().register(this);
    }

    public final void initViews() {
        channelListView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.rl_select_all).setOnClickListener(this);
        findViewById(R.id.rl_not_all).setOnClickListener(this);
        selectAllText = (TextView) findViewById(R.id.tv_select_all);
        channelText = (TextView) findViewById(R.id.tv_channel);
        channelText.setTextColor(this.getResources().getColor(R.color.theme));
        findViewById(R.id.iv_select2).setVisibility(View.VISIBLE);
        channelText.setText(FunSDK.TS("Channel2") + (currentChannel + 1));
        adapter = new ChannelAdapter(this, channelItems);
        channelListView.setAdapter(adapter);
        channelListView.setOnItemClickListener(this);

        LoadingDialog.show(FunSDK.TS("Loading_Cfg2"));
        // SystemInfo is read at device level (channel -1). Its reply builds the channel list.
        FunSDK.DevGetConfigByJson(allocHandle(), devSn, "SystemInfo", 1024 * 4, -1, 5000, 0);
    }

    @Override
    public void onViewClick(int i) {
        int index;
        switch (i) {
            case R.id.back_btn:  //返回
                finish();
                break;
            // Switches to per-item mode. The selected flags on the items stay as they are.
            case R.id.rl_not_all:   //单个通道
            case R.id.tv_channel:
                selectAll = false;
                selectAllText.setTextColor(this.getResources().getColor(R.color.black));
                findViewById(R.id.iv_select1).setVisibility(View.INVISIBLE);
                channelText.setTextColor(this.getResources().getColor(R.color.theme));
                findViewById(R.id.iv_select2).setVisibility(View.VISIBLE);
                break;
            case R.id.rl_select_all:  //全部通道
                selectAll = true;
                selectAllText.setTextColor(this.getResources().getColor(R.color.theme));
                findViewById(R.id.iv_select1).setVisibility(View.VISIBLE);
                channelText.setTextColor(this.getResources().getColor(R.color.black));
                findViewById(R.id.iv_select2).setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_save:
                int[] selectChannels;
                // Both branches count first and then fill, so the array has exactly the needed
                // length. For example, items for channels 4, 5 and 6 with 4 and 6 supported give
                // {4, 6}.
                if (selectAll) {
                    //全部
                    index = 0;
                    int length = 0;
                    for (int i1 = 0; i1 < this.channelItems.size(); i1++) {
                        if (this.channelItems.get(i1).isSupported()) {
                            length++;
                        }
                    }
                    selectChannels = new int[length];

                    for (int i2 = 0; i2 < this.channelItems.size(); i2++) {
                        ChannelItem channelItem = this.channelItems.get(i2);
                        if (channelItem.isSupported()) {
                            selectChannels[index] = channelItem.getChannel();
                            index++;
                        }
                    }
                } else {
                    //部分
                    index = 0;
                    int i1 = 0;
                    for (int i2 = 0; i2 < this.channelItems.size(); i2++) {
                        if (this.channelItems.get(i2).isSelected()) {
                            i1++;
                        }
                    }
                    selectChannels = new int[i1];

                    for (int i2 = 0; i2 < this.channelItems.size(); i2++) {
                        ChannelItem channelItem = this.channelItems.get(i2);
                        if (channelItem.isSelected()) {
                            selectChannels[index] = channelItem.getChannel();
                            index++;
                        }
                    }
                }
                // An empty choice shows a toast, and no transfer starts.
                if (selectChannels.length <= 0) {
                    Toast.makeText(this, FunSDK.TS("Channel_Cannot_Empty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (this.audioBuffer != null) {
                    // Rewinds the buffer so the upload starts from byte 0, even after an earlier
                    // attempt moved the cursor.
                    this.audioBuffer.position(0);
                }
                // The declared file size is half of audioLength. For example, 16000 bytes give a
                // size of 8000.
                long audioLength1 = (long) (audioLength / 2);

                OPFileBean opFileBean = new OPFileBean();
                opFileBean.setChannel(selectChannels);
                opFileBean.setFileName("customAlarmVoice.pcm");
                opFileBean.setFilePurpose(0);
                opFileBean.setFileType(1);
                opFileBean.setFileSize((int) audioLength1);
                opFileBean.setAction("Send");
                opFileBean.getParameter().setChannel(selectChannels);
                opFileBean.getParameter().getAudioFormat().setBitRate(128);
                opFileBean.getParameter().getAudioFormat().setEncodeType("G711_ALAW");
                opFileBean.getParameter().getAudioFormat().setSampleBit(8);
                opFileBean.getParameter().getAudioFormat().setSampleRate(8000);
                // Starts the transfer with a 60000 ms timeout. Its reply triggers sending the
                // first chunk.
                transferHandle = FunSDK.DevStartFileTransfer(allocHandle(), DeviceManager.getInstance().currentDevId, HandleConfigData.getSendData("OPFile", "0x01", opFileBean), 60000, 0);

                break;
            default:
        }
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Chunk size for follow-up chunks: 32768 bytes, cut down to what remains.
        int i = 1024 * 32;

        switch (msg.what) {
            case 5128:  //获取JSon
                LoadingDialog.dismiss();
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }
                if (msgContent.str.equals("SystemInfo")) {
                    HandleConfigData<SystemInfoBean> infoBean = new HandleConfigData<>();
                    if (infoBean.getDataObj(ByteConverter.bytesToString(msgContent.pData), SystemInfoBean.class)) {
                        SystemInfoBean info = infoBean.getObj();
                        // Channels run from the video input count up to the device's channel
                        // count. For example, 8 channels with 4 video inputs give items for
                        // channels 4 to 7. If the two counts are equal, the list is empty.
                        channels = new int[DeviceManager.getInstance().selectDevice(devSn).getChannel().nChnCount - info.getVideoInChannel()];
                        channelItems.clear();
                        for (int i1 = 0; i1 < channels.length; i1++) {
                            ChannelItem channelItem = new ChannelItem();
                            channels[i1] = info.getVideoInChannel() + i1;
                            channelItem.setChannel(channels[i1]);
                            // The channel the app is currently on starts selected.
                            if (channels[i1] == currentChannel) {
                                channelItem.setSelected(true);
                            }
                            channelItems.add(channelItem);
                        }

                        adapter.notifyDataSetChanged();

                        // The ability is requested only after the items exist, because its reply
                        // updates them by position.
                        FunSDK.DevGetConfigByJson(allocHandle(), devSn, "NetUse.DigitalHumanAbility", 4096, -1, 5000, 0);

                    }
                } else if (msgContent.str.equals("NetUse.DigitalHumanAbility")) {
                    DigitalHumanAbility ability = new DigitalHumanAbility();
                    if (ability.onParseArray(ByteConverter.bytesToJson(msgContent.pData), "NetUse.DigitalHumanAbility")) {
                        List<DigitalHumanAbility> abilityList = ability.getDigitalHumanAbilityList();

                        // The ability at position n is applied to the item at position n, so the
                        // two lists are matched by order.
                        for (int index = 0; index < abilityList.size(); index++) {
                            DigitalHumanAbility item = abilityList.get(index);

                            channelItems.get(index).setSupported(item.isSupportAlarmVoiceTipsType());
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Handles the reply to the transfer start by sending the first chunk with sequence 1.
            case 5152: {
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }
                // If no audio was received, a toast is shown and nothing is sent.
                if (audioBuffer == null) {
                    Toast.makeText(this, FunSDK.TS("TR_Invalid_File"), Toast.LENGTH_LONG).show();
                    return 0;
                }
                LoadingDialog.show(FunSDK.TS("Saving2"));
                int uploadLength = 1024 * 32;
                // The chunk is the smaller of 32768 bytes and what remains. For example, 40000
                // bytes go out as 32768 bytes and then 7232 bytes.
                if (audioBuffer.position() + uploadLength > audioLength) {
                    uploadLength = audioLength - audioBuffer.position();
                }
                byte[] bArr = new byte[uploadLength];
                // The last flag is 1 when this chunk reaches audioLength, so a clip of 32768 bytes
                // or less is sent as a single final chunk.
                int last = audioBuffer.position() + bArr.length >= audioLength ? 1 : 0;
                audioBuffer.get(bArr,
                        0,
                        bArr.length);
                FunSDK.DevFileDataTransfer(allocHandle(), DeviceManager.getInstance().currentDevId,
                        bArr,
                        last, 60000, 1);

                break;
            }
            case 5153:
                if (msg.arg1 < 0) {
                    LoadingDialog.dismiss();
                    // For this code, the payload's OPFile.Channel array is shown in a toast next
                    // to the failure text.
                    if (msg.arg1 == -400019) {
                        JSONObject jsonBean;
                        String jsonWithString = ByteConverter.bytesToString(msgContent.pData);
                        try {
                            jsonBean = new JSONObject(jsonWithString);
                            if (jsonBean.has("OPFile")) {
                                JSONObject jsonObject = jsonBean.getJSONObject("OPFile");
                                if (jsonObject.has("Channel")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Channel");
                                    Toast.makeText(getApplicationContext(), FunSDK.TS("Channel2") + jsonArray.toString() + " " + FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    }
                    return 0;
                } else if (audioBuffer.position() < audioLength) {
                    if (audioBuffer.position() + i > audioLength) {
                        i = audioLength - audioBuffer.position();
                    }
                    byte[] bArr = new byte[i];
                    int last = audioBuffer.position() + bArr.length >= audioLength ? 1 : 0;
                    audioBuffer.get(bArr,
                            0,
                            bArr.length);
                    FunSDK.DevFileDataTransfer(allocHandle(), DeviceManager.getInstance().currentDevId,
                            bArr,
                            last, 60000, msgContent.seq + 1);

                } else {
                    // Once the cursor has reached audioLength, the transfer is stopped and the
                    // screen closes.
                    LoadingDialog.dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    FunSDK.DevStopFileTransfer(transferHandle);
                    finish();
                }
                break;
            case 5154:
                LoadingDialog.dismiss();
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                } else {
                    // Success closes the screen, unless it is already finishing.
                    Toast.makeText(this, FunSDK.TS("Save_Success") + ' ' + "!", Toast.LENGTH_SHORT).show();
                    if (!(isFinishing())) {
                        finish();
                    }
                }

                break;
            default:
        }
        return 0;
    }

    /**
     * Only supported items toggle. The label then lists every selected channel one-based, so
     * channels 4 and 6 read as " 5 7".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelItem item = this.channelItems.get(position);
        if (item.isSupported()) {
            item.setSelected(!item.isSelected());

            String channels = "";
            for (int index = 0; index < this.channelItems.size(); index++) {
                ChannelItem channelItem = this.channelItems.get(index);
                if (channelItem.isSelected()) {
                    channels = channels + " " + (channelItem.getChannel() + 1);
                }
            }
            channelText.setText(FunSDK.TS("Channel2") + channels);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)  //接收自定义提示音频数据
    public void getData(TaggedValue taggedValue) {
        Log.e("dev", "EventBusSendObject--->");
        if (taggedValue != null) {
            // The tag is the audio ByteBuffer and the index is its length in bytes.
            this.audioBuffer = (ByteBuffer) taggedValue.getTag();
            this.audioLength = taggedValue.getIndex();
            Log.e("dev", "EventBusSendObject--->data.length:" + this.audioBuffer.array().length);
            Log.e("dev", "EventBusSendObject--->data.length:" + this.audioLength);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
