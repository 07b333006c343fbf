/*
 * Lets the user pick a kind of wireless peripheral from a grid and pair it with the current
 * device. The grid comes from three parallel arrays indexed by grid position. Tapping an entry
 * shows a full-screen guide dialog with that kind's image, and its submit button sends StartAddDev
 * with the selected localized name and a 20-second timeout. A successful reply returns RESULT_OK
 * with an Add_Remote_Device_Successful extra of 1, which the list screen reads; failures show a
 * message and close the guide. Startup also requests Consumer.CommDevCfg and parses the reply into
 * devCfg.
 */
package com.mobile.myeye.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.entity.CommDevCfg;
import com.mobile.myeye.entity.OPConsumerProCmd;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import config.ByteConverter;
import ui.dialog.LoadingDialog;
import app.device2.DeviceManager;
import util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class WirelessSpeciesActivity extends BaseActivity {

    /**
     * Told which two items to read before the config request is sent.
     */
    private CommDevCfg devCfg;
    /**
     * Reused for every command; the reply handler branches on the name it last held.
     */
    private OPConsumerProCmd cmd;

    private DisplayMetrics metrics;

    private float density;
    /**
     * Taken from the display metrics in initData and used to size the guide dialog to the full
     * screen.
     */
    private int screenWidth, screenHeight;

    private ArrayList<HashMap<String, Object>> itemList;
    private HashMap<String, Object> itemMap;

    private Dialog guideDialog;
    private RelativeLayout progressLayout;
    private Button submitButton;
    private TextView tipsText;
    private TextView loadingText;

    /**
     * Grid position of the last tap; indexes itemNames for the command and guideImages for the
     * dialog.
     */
    private int selectedIndex = 0;

    /**
     * Must stay the same length as itemNames and guideImages: the grid loop runs over this array's
     * length and indexes both other arrays with it.
     */
    private int[] itemImages = new int[]{R.drawable.module_mc, R.drawable.module_bracelet,
            R.drawable.module_ykq, R.drawable.module_yg, R.drawable.module_ml,
            R.drawable.module_hw, R.drawable.module_rqtc};
    /**
     * Translated in field initializers, and the translated text itself is sent as arg1 of
     * StartAddDev.
     */
    private String[] itemNames = new String[]{FunSDK.TS("Door_Magnet"), FunSDK.TS("Bracelet"),
            FunSDK.TS("Remote_Control"), FunSDK.TS("Smoke_Detector"), FunSDK.TS("Indoor_Curtain_Detector"),
            FunSDK.TS("Infrared_Detector"), FunSDK.TS("Gas_Detector")};

    /**
     * Several kinds share a guide image; order must match itemImages.
     */
    private int[] guideImages = new int[]{R.drawable.third_guide_door, R.drawable.third_guide_bracelet,
            R.drawable.third_guide_telecontrol, R.drawable.third_guide_door,
            R.drawable.third_guide_door, R.drawable.third_guide_door,
            R.drawable.third_guide_telecontrol};

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.iv_wirelsee_modules_back_btn:
                // RESULT_CANCELED leaves the list screen unchanged, since it reloads only on
                // RESULT_OK.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            // This button lives in the guide dialog; its clicks reach here because initGuideDialog
            // points that layout's click listeners at this activity.
            case R.id.iv_back_btn:
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                }
                break;
            case R.id.btn_submit:
                // The progress layout is the only busy indicator here, as this sendCommand shows
                // no loading dialog.
                progressLayout.setVisibility(View.VISIBLE);
                if (selectedIndex < itemNames.length) {
                    sendCommand("StartAddDev", itemNames[selectedIndex], "", 20 * 1000);
                }
                break;
        }
    }

    private void printMac() {
        Bundle intent = this.getIntent().getExtras();
        String macString = intent.getString("mac");
        System.out.println("mac---> " + macString);
    }

    /**
     * Needs screenWidth and screenHeight, so it must run after initData; also caches the dialog's
     * progress, button and text views for the click and reply handlers.
     */
    private void initGuideDialog() {
        View view = getLayoutInflater().inflate(
                R.layout.guide_custom_dialog_layout, null);
        translateViews(getLayoutRootOf(view));
        guideDialog = new Dialog(this, R.style.Config_Dialog);

        setClickListenersRecursive((ViewGroup) view , this);

        guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guideDialog.setContentView(view);

        Window window = guideDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.height = screenHeight;
        params.width = screenWidth;
        window.setAttributes(params);

        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }

        });

        progressLayout = (RelativeLayout) guideDialog.findViewById(R.id.rl_progress);
        submitButton = (Button) guideDialog.findViewById(R.id.btn_submit);
        submitButton.setText(FunSDK.TS("All_Done"));
        tipsText = (TextView) guideDialog.findViewById(R.id.guide_text_tips);
        tipsText.setText(FunSDK.TS("Open_device_first"));
        loadingText = (TextView) guideDialog.findViewById(R.id.loadingText);
        loadingText.setText(FunSDK.TS("Loading_Config"));
    }

    /**
     * Sends the config request and reads the display metrics; the reply is handled in
     * OnFunSDKResult's 5128 branch.
     */
    private void initData() {
        cmd = new OPConsumerProCmd();
        devCfg = new CommDevCfg();

        devCfg.setItemName(new String[]{"CheckX1Remote", "KeyAudioTip"});
        FunSDK.DevGetConfigByJson(allocHandle(),
                DeviceManager.getInstance()
                        .currentDevId,
                "Consumer.CommDevCfg", 1024 * 4, -1, 5000,
                0);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Same request as the list screen's sendCommand but without a loading dialog.
     */
    public void sendCommand(String cmdName, String arg1, String arg2, int timeout) {
        cmd.setCmdName(cmdName);
        cmd.setArg1(arg1);
        cmd.setArg2(arg2);
        FunSDK.DevCmdGeneral(allocHandle(),
                DeviceManager.getInstance().currentDevId,
                2012, OPConsumerProCmd.CALSSNAME, 0,
                timeout,
                cmd.getSendMsg().getBytes(), -1, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        LoadingDialog.dismiss();
        switch (msg.what) {
            // Logs the payload, then parses Consumer.CommDevCfg: -607 shows a parse message and
            // closes the screen, -2 only shows it, and other results are ignored.
            case 5128:
                System.out.println("mProCmd.DEV_GET_JSON()--->,"
                        + ByteConverter.bytesToString(msgContent.pData));
                if (StringUtils2.isEqual("Consumer.CommDevCfg",
                        msgContent.str)) {
                    if (msgContent.pData != null) {
                        String json = ByteConverter.bytesToString(msgContent.pData);

                        int ret = devCfg.onParse(json);

                        if (ret >= 0) {
                        } else if (ret == -607) {
                            Toast.makeText(this,
                                    FunSDK.TS("Json_Parse_F"),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (ret == -2) {
                            Toast.makeText(this,
                                    FunSDK.TS("Json_Parse_F"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (StringUtils2.isEqual(
                            "Consumer.AddedAlarmDev",
                            msgContent.str)) {

                    }
                }

                break;
            // Replies with result code 5129 are accepted but change nothing.
            case 5129:
                if (StringUtils2.isEqual("Consumer.CommDevCfg",
                        msgContent.str)) {

                }
                break;
            // Only StartAddDev replies act here; success closes the screen and failure toasts and
            // closes the guide.
            case 5131:
                if (msgContent.pData != null
                        && cmd.onParse(ByteConverter.bytesToString(msgContent.pData))) {
                    if (cmd.getRet() >= 0) {
                        if (StringUtils2.isEqual(cmd.getCmdName(), "StopAddDev")) {
                        } else if (StringUtils2.isEqual(cmd.getCmdName(), "DeleteDev")) {
                        } else if (StringUtils2.isEqual(cmd.getCmdName(), "ChangeDevName")) {
                        } else if (StringUtils2.isEqual(cmd.getCmdName(), "StartAddDev")) {
                            // Dismisses the guide with a success message only if it is still
                            // showing; the result is set either way.
                            if (guideDialog != null) {
                                if (guideDialog.isShowing()) {
                                    guideDialog.dismiss();
                                    Toast.makeText(this, FunSDK.TS("Add_Remote_Device_Successful"), Toast.LENGTH_LONG).show();
                                }
                            }
                            //保存添加设备成功的标志发送回Activity来更新状态
                            Intent intent = new Intent();
                            // The list screen compares this value with 1 to decide whether to open
                            // the rename dialog for the new entry.
                            intent.putExtra("Add_Remote_Device_Successful", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // Failures are handled only while the guide is showing: -12, -8 and -40
                        // each show their own message, any other code just hides the progress
                        // layout, and the guide then closes.
                        if (StringUtils2.isEqual(cmd.getCmdName(), "StartAddDev")) {
                            if (guideDialog.isShowing()) {

                                if (cmd.getRet() == -12) {
                                    Toast.makeText(this, FunSDK.TS("EE_USER_NO_DEV"), Toast.LENGTH_LONG).show();
                                } else if (cmd.getRet() == -8) {
                                    Toast.makeText(this, FunSDK.TS("Pair_Timeout"), Toast.LENGTH_LONG).show();
                                } else if (cmd.getRet() == -40) {
                                    Toast.makeText(this, FunSDK.TS("Pair_Error"), Toast.LENGTH_LONG).show();
                                } else {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                if (guideDialog != null) {
                                    if (guideDialog.isShowing()) {
                                        guideDialog.dismiss();
                                    }
                                }
                            }

                        }
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void initData(Bundle savedState) {
        setContentView(R.layout.wirelsee_modules_species);
        GridView gridView = (GridView) findViewById(R.id.gridview);

        itemList = new ArrayList<>();

        // Example: position 0 maps to module_mc with Door_Magnet, and SimpleAdapter binds the two
        // keys to ItemImage and ItemText.
        for (int i = 0; i < itemImages.length; i++) {
            itemMap = new HashMap<>();
            itemMap.put("ItemImage", itemImages[i]);
            itemMap.put("ItemText", itemNames[i]);
            itemList.add(itemMap);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, itemList,
                R.layout.night_item, new String[]{"ItemImage", "ItemText"}, new int[]{
                R.id.ItemImage, R.id.ItemText});

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new GridItemClickListener());
        initData();

        printMac();
        initGuideDialog();

    }

    /**
     * Stores the tapped position and opens the guide only if it is not already showing, then shows
     * that kind's image with the progress hidden; position 6 shows third_guide_telecontrol.
     */
    private class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;

            if ((guideDialog != null) && (!guideDialog.isShowing())) {
                guideDialog.show();
                // The old background is cleared before the selected kind's image is set.
                guideDialog.findViewById(R.id.guide_img).setBackground(null);
                guideDialog.findViewById(R.id.guide_img).setBackgroundResource(guideImages[selectedIndex]);
                progressLayout.setVisibility(View.GONE);
            }

        }
    }
}
