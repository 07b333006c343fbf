/*
 * Runs a dialog with three panels for pan-tilt preset points and tours on one device channel: go
 * to, set and clear presets, build tours from ticked presets, and start or clear tours.
 * getPresetConfig or getTourConfig records the device and channel and requests the config through
 * FunSDK. OnFunSDKResult parses the reply into the shared presets or tours list, refreshes the
 * adapters and shows the dialog. Clicks become OPPTZControl commands sent with DevCmdGeneral. The
 * outcome of each command comes back to OnFunSDKResult as a toast or an error report.
 */
package app.preset;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.OPPTZControlPresetBean;
import com.lib.bean.OPPTZControlTourBean;
import com.lib.bean.preset.ConfigGetPreset;
import com.lib.bean.preset.PTZTourBean;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import app.dialog.BaseDialog;
import app.util.AppUtils;
import config.ByteConverter;
import ui.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PresetDialog extends BaseDialog{

    public EditText presetInput;
    public Button addButton;
    public Button sendButton;
    public EditText tourInput;
    public Button tourCancelButton;
    public Button okButton;
    public ListView presetList;
    public ListView getTourList;
    public ListView tourPresetList;
    public TextView titleView;
    public RelativeLayout setTourLayout;
    public LinearLayout presetLayout;
    public RelativeLayout addPresetLayout;
    public LinearLayout getTourLayout;
    
    /**
     * Both lists are created once and after that only cleared and refilled, never replaced,
     * because the adapters hold these exact instances.
     */
    public List<ConfigGetPreset> presets = new ArrayList<>();
    public List<PTZTourBean> tours = new ArrayList<>();
    
    /**
     * presetAdapter and tourPresetAdapter both wrap the same presets list, so any change to
     * presets needs both notified, and a tick made in one is the same object state seen by the
     * other.
     */
    public PresetAdapter presetAdapter;
    public PresetAdapter tourPresetAdapter;
    public TourAdapter tourAdapter;
    
    public Context context;
    public Dialog dialog;
    /**
     * Set only by getPresetConfig and getTourConfig, and read by every command sender, so one of
     * those must run before any command reaches the right device and channel.
     */
    public String deviceId;
    public int channel;
    
    /**
     * initViews must come before bindListeners, which reads the views it finds; the handle from
     * FunSDK.RegUser is kept in flags and passed to every FunSDK request below.
     */
    public PresetDialog(Context context) {
        this.context = context;
        initViews();
        bindListeners();
        
        flags = FunSDK.RegUser(this);
    }
    
    public final void initViews() {
        // 设置预置点和巡航
        dialog = new Dialog(context, R.style.ErrorDialogStyle);
        // The back key and outside touches do not close it; it closes through resetAndDismiss
        // unless setDialogCancelable relaxes this.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_preset, null,false);
        dialog.setContentView(view);
        
        translateViews(findRootGroup(view));
        
        titleView = (TextView) view.findViewById(R.id.tv_preset_dialog_title);
        presetLayout = (LinearLayout) view.findViewById(R.id.rl_preset_dialog_set_preset);
        presetList = (ListView) view.findViewById(R.id.list_preset);
        presetInput = (EditText) view.findViewById(R.id.et_preset_dialog_preset);
        sendButton = (Button) view.findViewById(R.id.btn_preset_dialog_preset_send);
        addButton = (Button) view.findViewById(R.id.btn_preset_dialog_preset_add);
        
        setTourLayout = (RelativeLayout) view.findViewById(R.id.rl_preset_dialog_set_tour);
        tourInput = (EditText) view.findViewById(R.id.et_preset_dialog_tour);
        addPresetLayout = (RelativeLayout) view.findViewById(R.id.rl_preset_dialog_add_preset);
        tourPresetList = (ListView) view.findViewById(R.id.list_preset_tour);
        tourCancelButton = (Button) view.findViewById(R.id.btn_preset_dialog_tour_cancel);
        okButton = (Button) view.findViewById(R.id.btn_preset_dialog_tour_ok);
        getTourLayout = (LinearLayout) view.findViewById(R.id.ll_preset_dialog_get_tour);
        getTourList = (ListView) view.findViewById(R.id.list_get_tour);
    }
    
    /**
     * Wires the buttons to onClick and sets up the three lists: presets with delete, presets with
     * ticks for tours, and tours with delete.
     */
    public final void bindListeners() {
        sendButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addPresetLayout.setOnClickListener(this);
        tourCancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        
        presetAdapter = new PresetAdapter(context, presets);
        presetList.setAdapter(presetAdapter);
        // setSelectVisible does not refresh, so it runs before setDeleteVisible, whose
        // notifyDataSetChanged redraws with both settings.
        presetAdapter.setSelectVisible(false);
        presetAdapter.setDeleteVisible(true);
        presetList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ConfigGetPreset configGetPreset = presets.get(position);
                // Tapping a preset row moves to that preset and closes the dialog.
                sendPresetCommand("GotoPreset", configGetPreset.Id);
                resetAndDismiss();
            }
        });
        
        presetAdapter.setDeleteListener(new OnDeleteClickListener() {
            @Override
            public void onDeleteClick(final int position) {
                new SweetAlertDialog(context)
                .setTitleText(FunSDK.TS("sure_to_delete_preset"))
                .setCancelText(FunSDK.TS("Cancel"))
                .setConfirmText(FunSDK.TS("OK"))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // position was captured when the delete icon was tapped, and the list is
                        // read at that index only when the user confirms.
                        ConfigGetPreset configGetPreset = presets.get(position);
                        sendPresetCommand("ClearPreset", configGetPreset.Id);
                        // The main dialog closes together with the confirm dialog.
                        resetAndDismiss();
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
            }
        });
        
        tourPresetAdapter = new PresetAdapter(context, presets);
        tourPresetList.setAdapter(tourPresetAdapter);
        // Delete stays hidden, while the tick icon keeps its default visibility, so this list
        // shows each preset's Select state.
        tourPresetAdapter.setDeleteVisible(false);
        tourPresetList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ConfigGetPreset configGetPreset = presets.get(position);
                // Toggling changes the shared ConfigGetPreset object, which the OK handler later
                // scans to find the ticked presets.
                configGetPreset.Select = !configGetPreset.Select;
                tourPresetAdapter.notifyDataSetChanged();
                
            }
        });
        
        tourAdapter = new TourAdapter(context, tours);
        getTourList.setAdapter(tourAdapter);
        getTourList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                PTZTourBean bean = tours.get(position);
                // -1 fills the preset and index fields that StartTour does not use.
                sendTourCommand("StartTour",-1,bean.Id, -1);
                resetAndDismiss();
            }
        });
        
        tourAdapter.setDeleteListener(new OnDeleteClickListener() {
            @Override
            public void onDeleteClick(final int position) {
                new SweetAlertDialog(context)
                .setTitleText(FunSDK.TS("sure_to_delete_tour"))
                .setCancelText(FunSDK.TS("Cancel"))
                .setConfirmText(FunSDK.TS("OK"))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        PTZTourBean bean = tours.get(position);
                        sendTourCommand("ClearTour",-1,bean.Id, -1);
                        resetAndDismiss();
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
                
            }
        });
    }
    
    public void showDialog(){
        if(dialog != null){
            dialog.show();
        }
    }
    
    
    public boolean isShowing() {
        if(dialog != null){
            return dialog.isShowing();
        }else {
            return false;
        }
    }
    
    public void setDialogCancelable(boolean cancel){
        // dialog is never null here because the constructor builds it in initViews.
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
    }
    
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // In this branch msgContent.str is matched against the command names that
            // sendPresetCommand and sendTourCommand pass to DevCmdGeneral; a negative arg1 is
            // reported instead of shown as a success toast.
            case 5131:
                if(msg.arg1 < 0){
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
                }else {
                    switch (msgContent.str) {
                    case "SetPreset":
                    case "GotoPreset":
                    case "StartTour":
                    case "AddTour":
                    case "StopTour":
                        Toast.makeText(context, FunSDK.TS("set_success"), Toast.LENGTH_SHORT).show();
                        break;
                    case "ClearPreset":
                    case "ClearTour":
                        Toast.makeText(context, FunSDK.TS("Delete_Success"), Toast.LENGTH_SHORT).show();
                        break;
                    // Other command names get no toast.
                    default:
                        break;
                    }
                }
              
                break;
                
            // msgContent.str is matched against the config names requested by getPresetConfig and
            // getTourConfig.
            case 5128:{
                switch (msgContent.str) {
                    case "Uart.PTZPreset":{
                        if(msg.arg1 < 0){
                            // For these two codes the payload is still parsed as JSON. If it holds
                            // the key built from the config name and current channel, an empty
                            // list is shown so presets can still be added. Otherwise, or if it is
                            // not valid JSON, the device is treated as not supporting presets.
                            if(msg.arg1 == -11406 || msg.arg1 == -400009){
                                try {
                                    JSONObject jsonObject = new JSONObject(ByteConverter.bytesToString(msgContent.pData));
                                    if(jsonObject.has(AppUtils.buildIndexedId("Uart.PTZPreset",channel))){
                                        if(presets != null && presets.size() > 0){
                                            presets.clear();
                                        }
                                        if(presetAdapter != null){
                                            presetAdapter.notifyDataSetChanged();
                                        }
                                        if(tourPresetAdapter != null){
                                            tourPresetAdapter.notifyDataSetChanged();
                                        }
                                        showDialog();
                                    }else {
                                        Toast.makeText(context, FunSDK.TS("NO_Support_preset"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(context, FunSDK.TS("NO_Support_preset"), Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                ErrorReporter.getInstance().report(msg.what, msg.arg1,msgContent.str, false);
                            }
                        }else {
                            // A non-empty payload is parsed by HandleConfigData. On success the
                            // list is replaced, on failure it is emptied, and the dialog is shown
                            // in both cases.
                            if(msgContent.pData != null && msgContent.pData.length > 0){
                                HandleConfigData<ConfigGetPreset> mHandleConfigData = new HandleConfigData<>();
                                if(mHandleConfigData.getDataObj(ByteConverter.bytesToString(msgContent.pData), ConfigGetPreset.class)){
                                    if(presets != null && presets.size() > 0){
                                        presets.clear();
                                    }
                                    
                                    presets.addAll((List<ConfigGetPreset>)mHandleConfigData.getObj());
                                    if(presetAdapter != null){
                                        presetAdapter.notifyDataSetChanged();
                                    }
                                    if(tourPresetAdapter != null){
                                        tourPresetAdapter.notifyDataSetChanged();
                                    }
                                    showDialog();
                                }else {
                                    if(presets != null && presets.size() > 0){
                                        presets.clear();
                                    }
                                    if(presetAdapter != null){
                                        presetAdapter.notifyDataSetChanged();
                                    }
                                    if(tourPresetAdapter != null){
                                        tourPresetAdapter.notifyDataSetChanged();
                                    }
                                    showDialog();
                                }
                            }else {
                                // A non-negative result with an empty or missing payload is also
                                // treated as no preset support.
                                Toast.makeText(context, FunSDK.TS("NO_Support_preset"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        
                    } 
                    break;
                    // Same handling as the preset branch, applied to tours and refreshing only
                    // tourAdapter.
                    case "Uart.PTZTour":{
                        if(msg.arg1 < 0){
                            if(msg.arg1 == -11406 || msg.arg1 == -400009){
                                try {
                                    JSONObject jsonObject = new JSONObject(ByteConverter.bytesToString(msgContent.pData));
                                    if(jsonObject.has(AppUtils.buildIndexedId("Uart.PTZTour",channel))){
                                        if(tours != null && tours.size() > 0){
                                            tours.clear();
                                        }
                                        
                                        if(tourAdapter != null){
                                            tourAdapter.notifyDataSetChanged();
                                        }
                                        showDialog();
                                    }else {
                                        Toast.makeText(context, FunSDK.TS("No_Support_Tour"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(context, FunSDK.TS("No_Support_Tour"), Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                ErrorReporter.getInstance().report(msg.what, msg.arg1,msgContent.str, false);
                            }
                            
                        }else {
                            if(msgContent.pData != null && msgContent.pData.length > 0){
                                HandleConfigData<PTZTourBean> mHandleConfigData = new HandleConfigData<>();
                                if(mHandleConfigData.getDataObj(ByteConverter.bytesToString(msgContent.pData), PTZTourBean.class)){
                                    if(tours != null && tours.size() > 0){
                                        tours.clear();
                                    }
                                    
                                    tours.addAll((List<PTZTourBean>)mHandleConfigData.getObj());
                                    if(tourAdapter != null){
                                        tourAdapter.notifyDataSetChanged();
                                    }
                                    showDialog();
                                }else {
                                    if(tours != null && tours.size() > 0){
                                        tours.clear();
                                    }
                                    if(tourAdapter != null){
                                        tourAdapter.notifyDataSetChanged();
                                    }
                                    showDialog();
                                }
                            }else {
                                Toast.makeText(context, FunSDK.TS("No_Support_Tour"), Toast.LENGTH_SHORT).show();
                            }
                            
                        }
                        
                    }
                    break;
                    
                }
                
                
            }
            break;
        }
        // Each message, handled here or not, is passed on to BaseDialog afterwards.
        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_preset_dialog_preset_send:
            // Text that is not a number maps to Integer.MAX_VALUE in parsePresetId, so it gets the
            // same too-large toast as 256 and up; for example both "300" and "abc" stop at the
            // check below.
            if(presetInput.getText().toString().length() > 0){
                int id = parsePresetId(presetInput.getText().toString());
                if(id > 255){
                    Toast.makeText(context, FunSDK.TS("preset_point_number_too_large"), Toast.LENGTH_SHORT).show();
                    return;
                }
                sendPresetCommand("GotoPreset", id);
                resetAndDismiss();
            }else {
                Toast.makeText(context, FunSDK.TS("Enter_Preset_No"), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.btn_preset_dialog_preset_add:
            if(presetInput.getText().toString().length() > 0){
                int id = parsePresetId(presetInput.getText().toString());
                if(id > 255){
                    Toast.makeText(context, FunSDK.TS("preset_point_number_too_large"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same checks as the Send button; only the command sent differs.
                sendPresetCommand("SetPreset", id);
                resetAndDismiss();
            }else {
                Toast.makeText(context, FunSDK.TS("Enter_Preset_No"), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.rl_preset_dialog_add_preset:
            // Tapping the add-preset row opens the list of presets that can be ticked inside the
            // tour panel.
            tourPresetList.setVisibility(View.VISIBLE);
            break;
        case R.id.btn_preset_dialog_tour_cancel:
            // Cancel works in two steps: the first press collapses an open preset list, and a
            // second press clears the inputs and closes the dialog.
            if(tourPresetList.getVisibility() == View.VISIBLE){
                tourPresetList.setVisibility(View.GONE);
            }else {
                resetAndDismiss();
            }
            break;
        case R.id.btn_preset_dialog_tour_ok:
            // If the preset list is open and no tour number was typed, OK only collapses the list,
            // as cancel would.
            if(tourPresetList.getVisibility() == View.VISIBLE){
                if(!(tourInput.getText().toString().length() > 0)){
                    tourPresetList.setVisibility(View.GONE);
                    return;
                }
            }
            
            if(tourInput.getText().toString().length() > 0){
                int checkedNum = 0;
                int tourId = Integer.parseInt(tourInput.getText().toString());
                // checkedNum counts the ticked presets across the whole shared list.
                for (int i = 0; i < presets.size(); i++) {
                    if(presets.get(i).Select){
                        checkedNum++;
                    }
                }
                
                PTZTourBean tourBean = null;
                
                if(tours.size() > 0){
                    // The loop does not stop at a match, so if several tours share the id the last
                    // one is kept.
                    for (int i = 0; i < tours.size(); i++) {
                        if(tourId == tours.get(i).Id){
                            tourBean = tours.get(i);
                        }
                    }
                }
                
                // A new tour id with nothing ticked is refused with a toast. An existing tour with
                // nothing ticked sends no command but still closes the dialog. For example, with
                // tours 1 and 2 loaded, entering 3 and ticking nothing shows the toast.
                if(tourBean == null && checkedNum <= 0){
                    Toast.makeText(context, FunSDK.TS("add_preset"), Toast.LENGTH_SHORT).show();
                }else {
                    int tourIndex = 0;
                    for (int i = 0; i < presets.size(); i++) {
                        if(presets.get(i).Select){
                            // For a new tour, ticked presets get consecutive indices in list order.
                            // For example, ticking positions 1 and 4 sends 0 and 1. For an
                            // existing tour, the index comes from findTourInsertIndex.
                            sendTourCommand("AddTour",presets.get(i).Id,tourId, tourBean == null ? tourIndex++ : findTourInsertIndex(presets.get(i).Id, tourBean));
                        }
                    }
                    resetAndDismiss();
                }
               
            }else {
                Toast.makeText(context, FunSDK.TS("Enter_Tour_No"), Toast.LENGTH_SHORT).show();
            }
            break;
            
        default:
            break;
        }
    }

    /**
     * Returns Integer.MAX_VALUE for any text that is not an int, including numbers beyond int
     * range, so callers reject it with their > 255 check.
     */
    private static int parsePresetId(String text){
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    // Index just after the last tour point whose id is lower than the preset id
    public final int findTourInsertIndex(int presetId, PTZTourBean tourBean){
        // Every point is checked without an early exit. For tour ids 2, 5, 9 and preset 6 the
        // index becomes 1, then 2, and stays 2. An empty tour, or a preset lower than all ids,
        // gives 0.
        int index = 0;

        for (int i = 0; i < tourBean.Tour.size(); i++) {
            if(presetId > tourBean.Tour.get(i).Id){
                index = i + 1;
            }
        }
        
        return index;
    }
    
    /**
     * The three show methods set the title and switch panels only; none of them opens the dialog.
     */
    public void showSetPreset(){
        titleView.setText(FunSDK.TS("set_preset"));
        presetLayout.setVisibility(View.VISIBLE);
        setTourLayout.setVisibility(View.GONE);
        getTourLayout.setVisibility(View.GONE);
    }

    public void showSetTour(){
        titleView.setText(FunSDK.TS("set_tour"));
        presetLayout.setVisibility(View.GONE);
        setTourLayout.setVisibility(View.VISIBLE);
        // The tour panel starts with its preset list collapsed until the add-preset row is tapped.
        tourPresetList.setVisibility(View.GONE);
        getTourLayout.setVisibility(View.GONE);
    }
    
    public void showGetTour(){
        titleView.setText(FunSDK.TS("get_tour"));
        presetLayout.setVisibility(View.GONE);
        setTourLayout.setVisibility(View.GONE);
        getTourLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Clears both inputs so the next opening starts empty; the lists and their Select ticks are
     * left unchanged.
     */
    public void resetAndDismiss(){
        if(tourInput != null){
            tourInput.setText("");
        }
        if(presetInput != null){
            presetInput.setText("");
        }
        
        if(dialog != null){
            dialog.dismiss();
        }
    }
    
    /**
     * Only records the target and sends the request; the dialog opens later from OnFunSDKResult
     * when the Uart.PTZPreset reply is handled.
     */
    public void getPresetConfig(String devId, int channel){
        this.deviceId = devId;
        this.channel = channel;
        FunSDK.DevGetConfigByJson(flags, devId, "Uart.PTZPreset", 2*1024, channel, 5000, 0);
    }
    
    /**
     * Same as getPresetConfig, requesting Uart.PTZTour so the reply fills tours.
     */
    public void getTourConfig(String devId, int channel){
        this.deviceId = devId;
        this.channel = channel;
        FunSDK.DevGetConfigByJson(flags, devId, "Uart.PTZTour", 2*1024, channel, 5000, 0);
    }
    
    /**
     * Builds an OPPTZControl body with the command, the preset id and the stored channel, and
     * sends it to the stored deviceId; the command string is also passed to DevCmdGeneral as its
     * own argument.
     */
    public void sendPresetCommand(String command, int id){
        OPPTZControlPresetBean bean = new OPPTZControlPresetBean();
        bean.Command = command;
        if(command.equals("SetPreset")){
            // Only SetPreset carries a name: id 7 gives "Preset_Point:7".
            bean.Parameter.PresetName = "Preset_Point:" + id;
        }
        bean.Parameter.Channel = channel;
        bean.Parameter.Preset = id;
        byte[] bytes = HandleConfigData.getSendData("OPPTZControl", "0x08", bean).getBytes();
        FunSDK.DevCmdGeneral(flags, deviceId, 1400, command, -1, 5*1000, bytes, -1, 0);
    }
    
    /**
     * Callers pass -1 for the fields a command does not use: StartTour and ClearTour give only the
     * tour id, AddTour gives all three, and StopTour passes -1 for each.
     */
    public final void sendTourCommand(String command, int preset, int tour, int presetIndex){
        OPPTZControlTourBean bean = new OPPTZControlTourBean();
        bean.Command = command;
        bean.Parameter.Preset = preset;
        bean.Parameter.Tour = tour;
        bean.Parameter.PresetIndex = presetIndex;
        // Step and TourTimes are fixed at 3 and 1 for every tour command.
        bean.Parameter.Step = 3;
        bean.Parameter.TourTimes = 1;
        byte[] bytes = HandleConfigData.getSendData("OPPTZControl", "0x08", bean).getBytes();
        FunSDK.DevCmdGeneral(flags, deviceId, 1400, command, -1, 5*1000, bytes, -1, 0);
    }
    
    public void stopTour() {
        // Relies on deviceId already set by an earlier config request.
        sendTourCommand("StopTour", -1, -1, -1);
    }
}
