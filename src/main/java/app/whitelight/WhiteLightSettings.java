/*
 * Builds and runs a settings page for a camera white light. It fetches the Camera.WhiteLight
 * config for one channel, shows its work mode with the timing or intelligent options, and writes
 * each change back to the device. addToContainer requests the config, and OnFunSDKResult parses
 * the reply into whiteLight, then checks the matching radio button and fills the spinners. User
 * edits in onCheckedChanged, applyOption (reached through the time picker that onClick opens) and
 * onItemSelected change whiteLight and call saveConfig, which sends the whole config.
 * Pressed-state and spinnerTouched checks stop values set by the code itself from being saved
 * again.
 */
package app.whitelight;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.entity.CameraWhiteLight;
import com.mobile.myeye.widget.BaseFunSDKPage;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import config.ByteConverter;

/**
 * Serves as its own listener for the mode radio group, the two time rows, touches and spinner
 * selections.
 */
public class WhiteLightSettings extends BaseFunSDKPage implements
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    public RadioGroup modeGroup;
    public TextView openTimeText;
    public TextView closeTimeText;
    /**
     * Holds the parsed device config. It is null until a reply parses with result 100 and is set
     * back to null after a failed parse, and the handlers check it before editing.
     */
    public CameraWhiteLight whiteLight;
    public LinearLayout timeLayout;
    public LinearLayout intelligentLayout;
    /**
     * Holds the channel passed to addToContainer. It is used to parse the reply and in every get
     * and set request.
     */
    public int channel;
    /**
     * Holds the labels for the three sensitivity rows, matched to device levels by the mapping in
     * the load paths and in onItemSelected.
     */
    public String[] intelligent_level;
    /**
     * Holds the duration labels. The number before the trailing "s" is also the value in seconds
     * that is compared with the device and sent to it, so "90s" stands for 90.
     */
    public String[] Intelligent_duration;
    /** Set by a touch on a spinner, so only selections the user starts are saved. */
    public boolean spinnerTouched;

    public WhiteLightSettings(Context context, String devId) {
        init(context);
        this.devId = devId;
        this.createView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), null);
    }

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // Inflates without a parent; the parent argument is not used.
        rootView = inflater.inflate(R.layout.white_light, null);
        modeGroup = ((RadioGroup) rootView.findViewById(R.id.switch_white_light_radio_group));
        openTimeText = ((TextView) rootView.findViewById(R.id.open_setting_text_white_light));
        rootView.findViewById(R.id.setting_open_time_rl_white_light).setOnClickListener(this);
        rootView.findViewById(R.id.setting_close_time_rl_white_light).setOnClickListener(this);
        closeTimeText = ((TextView) rootView.findViewById(R.id.close_setting_text_white_light));
        timeLayout =
                ((LinearLayout) rootView.findViewById(R.id.time_setting));
        intelligentLayout =
                ((LinearLayout) rootView.findViewById(R.id.intelligent_model_setting));

        Intelligent_duration = new String[]{"5s", "10s", "30s",
                "60s", "90s", "120s"};

        String[] mstrings = new String[]{FunSDK.TS("Auto_Color"),
                FunSDK.TS("Setting_Color"),
                FunSDK.TS("Setting_White_Black")};
        intelligent_level = new String[]{FunSDK.TS("Intelligent_level_Low"),
                FunSDK.TS("Intelligent_level_Middle"),
                FunSDK.TS("Intelligent_level_Height")};
        int[] intelligent_level_values = new int[]{0, 1, 2};
        int[] Intell_duration_values = new int[]{0, 1, 2, 3, 4, 5};
        bindSpinner(R.id.setting_intelligent_sensitivity,
                intelligent_level, intelligent_level_values);
        bindSpinner(R.id.setting_Intelligent_duration,
                Intelligent_duration, Intell_duration_values);
        int[] values = new int[]{0, 1, 2};
        bindSpinner(R.id.setting_expert_color_white_light,
                mstrings, values);
        modeGroup.setOnCheckedChangeListener(this);
        // Touches on the intelligent radio button are screened in onTouch before the group sees
        // the check.
        rootView.findViewById(R.id.switch_intelligent_white_light).setOnTouchListener(this);
        ((Spinner) rootView.findViewById(R.id.setting_intelligent_sensitivity)).setOnItemSelectedListener(this);
        ((Spinner) rootView.findViewById(R.id.setting_Intelligent_duration)).setOnItemSelectedListener(this);
        // Touch listeners on the three spinners set spinnerTouched, so selection callbacks caused
        // by setSelection while loading are ignored.
        rootView.findViewById(R.id.setting_intelligent_sensitivity).setOnTouchListener(this);
        rootView.findViewById(R.id.setting_Intelligent_duration).setOnTouchListener(this);
        rootView.findViewById(R.id.setting_expert_color_white_light).setOnTouchListener(this);
        ((Spinner) rootView.findViewById(R.id.setting_expert_color_white_light)).setOnItemSelectedListener(this);
        // 翻译布局中的所有文字
        BaseActivity.translateViews((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // A check goes on only when its radio button is pressed. modeGroup.check calls from
        // OnFunSDKResult arrive unpressed and return here, so loading the config does not save it
        // straight back.
        View v = rootView.findViewById(checkedId);
        if (v != null && !v.isPressed()) {
            return;
        }

        // With no parsed config there is nothing to edit or send, so the user gets a no_data toast
        // instead.
        if (whiteLight == null) {
            Toast.makeText(context.getApplicationContext(),
                    FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (checkedId) {
            case R.id.switch_auto_white_light:
                timeLayout.setVisibility(View.GONE);
                intelligentLayout.setVisibility(View.GONE);
                whiteLight.setWorkMode("Auto");
                saveConfig();
                break;
            case R.id.switch_intelligent_white_light:
                if (whiteLight != null) {
                    // A config without a MoveTrigLight block leaves the mode unchanged; onTouch
                    // normally stops this earlier with a toast.
                    if (whiteLight.getMoveTrigLight() == null) {
                        return;
                    }
                    whiteLight.setWorkMode("Intelligent");
                    intelligentLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.GONE);
                    // Device levels map to rows: 0 to 2 show Low, 3 shows Middle and anything
                    // above shows High. onItemSelected writes 1, 3 or 5, which read back as rows
                    // 0, 1 and 2.
                    int intelligent_level_values = whiteLight.getLevel();
                    int level = 0;
                    if (intelligent_level_values <= 2) {
                        level = 0;
                    } else if (intelligent_level_values == 3) {
                        level = 1;
                    } else {
                        level = 2;
                    }

                    int duration = whiteLight.getDuration();
                    Spinner intelligent_Spinner = (Spinner) rootView.findViewById(R.id.setting_intelligent_sensitivity);
                    intelligent_Spinner.setSelection(level);
                    // Selects the row whose label number equals the device duration; for example,
                    // 60 selects row 3. If nothing matches, the spinner keeps its current row.
                    for (int i = 0; i < Intelligent_duration.length; i++) {
                        if (Integer.parseInt(Intelligent_duration[i].substring(0, Intelligent_duration[i].length() - 1)) == duration) {
                            Spinner duration_Spinner = (Spinner) rootView.findViewById(R.id.setting_Intelligent_duration);
                            duration_Spinner.setSelection(i);
                        }
                    }
                    // Only this call sends the new mode; the setSelection calls above save nothing
                    // unless spinnerTouched is set.
                    saveConfig();
                }
                break;

            case R.id.switch_close_white_light:
                timeLayout.setVisibility(View.GONE);
                intelligentLayout.setVisibility(View.GONE);
                whiteLight.setWorkMode("Close");
                saveConfig();
                break;
            case R.id.switch_open_white_light:
                timeLayout.setVisibility(View.GONE);
                intelligentLayout.setVisibility(View.GONE);
                whiteLight.setWorkMode("KeepOpen");
                saveConfig();
                break;
            case R.id.switch_timing_white_light:
                // Fills the time rows from the stored start and end so that onClick can later
                // parse them as HH:MM.
                String start = formatHourMinute(this.whiteLight.getSHour(), whiteLight.getSMinute());
                String end = formatHourMinute(this.whiteLight.getEHour(), whiteLight.getEMinute());
                openTimeText.setText(start);
                closeTimeText.setText(end);
                whiteLight.setWorkMode("Timing");
                timeLayout.setVisibility(View.VISIBLE);
                intelligentLayout.setVisibility(View.GONE);
                saveConfig();
                break;
        }
    }

    /**
     * 当小时或分钟小于10时在小时或分钟前面加个0
     *
     * @return String类型的 HH:MM
     */
    public final String formatHourMinute(int h, int m) {
        // Pads by string length, so 7 and 5 give "07:05", while 12 and 30 give "12:30".
        String hour = String.valueOf(h);
        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        String minute = String.valueOf(m);
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        String str = hour + ":" + minute;
        return str.trim();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        switch (msg.what) {
            // This reply carries config JSON in pData. Only the Camera.WhiteLight name is handled,
            // and other replies fall through to the base class.
            case 5128:
                if ("Camera.WhiteLight".equals(msgContent.str)) {
                    String configjson = ByteConverter.bytesToString(msgContent.pData);
                    // A fresh object is made for each reply, so no state from an earlier parse is
                    // kept.
                    whiteLight = new CameraWhiteLight("Camera.WhiteLight");

                    int ret = whiteLight.onParse(configjson, channel);
                    // The code treats a parse result of 100 as success. Any other value clears
                    // whiteLight, so later edits are refused, and shows Data_exception.
                    if (ret == 100) {

                        // Each work mode checks its radio button. Because check does not press the
                        // button, onCheckedChanged returns early, so the Timing and Intelligent
                        // layouts and spinners are set up here instead.
                        if (whiteLight.getWorkMode().equals("Auto")) {
                            modeGroup
                                    .check(R.id.switch_auto_white_light);
                        } else if (whiteLight.getWorkMode().equals("KeepOpen")) {
                            modeGroup
                                    .check(R.id.switch_open_white_light);
                        } else if (whiteLight.getWorkMode().equals("Timing")) {
                            modeGroup
                                    .check(R.id.switch_timing_white_light);
                            timeLayout.setVisibility(View.VISIBLE);
                            final String start = formatHourMinute(
                                    whiteLight.getSHour(),
                                    whiteLight.getSMinute());
                            final String end = formatHourMinute(
                                    whiteLight.getEHour(),
                                    whiteLight.getEMinute());
                            openTimeText.setText(start);
                            closeTimeText.setText(end);
                        } else if (whiteLight.getWorkMode().equals("Close")) {
                            modeGroup
                                    .check(R.id.switch_close_white_light);
                        } else if (whiteLight.getWorkMode().equals("Intelligent")
                                && whiteLight.getMoveTrigLight() != null) {
                            modeGroup
                                    .check(R.id.switch_intelligent_white_light);
                            intelligentLayout.setVisibility(View.VISIBLE);
                            int intelligent_level_values = whiteLight.getLevel();
                            int level = 0;
                            if (intelligent_level_values <= 2) {
                                level = 0;
                            } else if (intelligent_level_values == 3) {
                                level = 1;
                            } else {
                                level = 2;
                            }

                            int duration = whiteLight.getDuration();
                            Spinner intelligent_Spinner = (Spinner) rootView.findViewById(R.id.setting_intelligent_sensitivity);
                            intelligent_Spinner.setSelection(level);
                            for (int i = 0; i < Intelligent_duration.length; i++) {
                                if (Integer.parseInt(Intelligent_duration[i].substring(0, Intelligent_duration[i].length() - 1)) == duration) {
                                    Spinner duration_Spinner = (Spinner) rootView.findViewById(R.id.setting_Intelligent_duration);
                                    duration_Spinner.setSelection(i);
                                }
                            }
                        }

                        // The wait dialog shown in addToContainer is dismissed on both success and
                        // failure.
                        if (listener != null) {
                            listener.dismissWaitDialog();
                        }
                    } else {
                        whiteLight = null;
                        Toast
                                .makeText(context.getApplicationContext(),
                                        FunSDK.TS("Data_exception"),
                                        Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.dismissWaitDialog();
                        }
                    }
                }
                break;
            // This message only closes the wait dialog; its content is not read.
            case 5129:
                if (listener != null) {
                    listener.dismissWaitDialog();
                }
                break;
            default:
                break;
        }


        // Every message is still passed on to the base page handler.
        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_open_time_rl_white_light:
                // Reads the shown text back with characters 0 and 1 as the hour and everything
                // after the colon as the minute. The text must be in the two-digit HH:MM form both
                // formatters produce, and the true flag marks the start time.
                String open = openTimeText.getText().toString().trim();
                timePicker.showNumberPicker(Integer.parseInt(open.substring(0, 2)), Integer.parseInt(open.substring(3)), true);
                break;

            case R.id.setting_close_time_rl_white_light:
                String end = closeTimeText.getText().toString().trim();
                // The false flag comes back to applyOption as the end time.
                timePicker.showNumberPicker(Integer.parseInt(end.substring(0, 2)), Integer.parseInt(end.substring(3)), false);
                break;
        }

    }

    @Override
    public void saveConfig() {
        // Runs the base step first, then sends the whole whiteLight JSON for the current channel.
        // whiteLight must be set before this is called.
        super.saveConfig();
        FunSDK.DevSetConfigByJson(sdkHandle, devId, "Camera.WhiteLight",
                whiteLight.getSendMsg(), channel, 5000, 0);
    }

    @Override
    public void addToContainer(ViewGroup container,
                                          ViewGroup.LayoutParams params, int channel) {
        // The config is fetched only while the page is not ready. channel is stored first because
        // OnFunSDKResult parses with it and saveConfig sends with it.
        if (!ready) {
            if (listener != null) {
                listener.showWaitDialog();
            }
            this.channel = channel;
            FunSDK.DevGetConfigByJson(sdkHandle, devId,
                    "Camera.WhiteLight", 1024, channel, 5000, 0);
        }
        super.addToContainer(container, params, channel);
    }

    @Override
    public boolean applyOption(int h, int m, boolean iscontainer) {
        // Updates the shown text and the start or end fields of whiteLight, then saves at once, so
        // each picker confirmation sends one request.
        if (iscontainer) {
            //container为true则点击的是开始的TextView
            openTimeText.setText(this.formatTime(h, m));
            whiteLight.setSHour(h);
            whiteLight.setSMinute(m);
            saveConfig();
        } else {
            //点击的是结束的TextView
            closeTimeText.setText(this.formatTime(h, m));
            whiteLight.setEHour(h);
            whiteLight.setEMinute(m);
            saveConfig();
        }
        return true;
    }

    /**
     * 根据传过来的int hour和min值转化成时间格式，HH:MM
     *
     * @return String类型的时间
     */
    public final String formatTime(int hour, int min) {
        // Pads by value rather than by length: 9 and 30 give "09:30", and 10 and 0 give "10:00".
        StringBuffer buffer = new StringBuffer();
        if (hour < 10) {
            buffer.append("0");
            buffer.append(hour);
            buffer.append(":");
        } else {
            buffer.append(hour);
            buffer.append(":");
        }
        if (min < 10) {
            buffer.append("0");
            buffer.append(min);
        } else {
            buffer.append(min);
        }
        return buffer.toString();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_DOWN, before the radio button or spinner reacts to the tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.switch_intelligent_white_light:
                    if (whiteLight != null) {
                        // Returning true consumes the touch, so the intelligent button cannot be
                        // checked when the light lacks MoveTrigLight; the toast says the mode is
                        // not supported.
                        if (whiteLight.getMoveTrigLight() == null) {
                            Toast.makeText(context.getApplicationContext(),
                                    "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    break;
                case R.id.setting_intelligent_sensitivity:
                case R.id.setting_Intelligent_duration:
                case R.id.setting_expert_color_white_light:
                    // Marks the next selection as made by the user; onItemSelected clears the flag
                    // after handling sensitivity or duration.
                    spinnerTouched = true;
                    break;
            }
        }
        // Returning false lets the view still handle the touch as usual.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Selections from setSelection or from the first layout arrive with the flag unset and are
        // ignored.
        if (!spinnerTouched) {
            return;
        }

        if (parent.getId() == R.id.setting_intelligent_sensitivity) {
            if (whiteLight == null || whiteLight.getMoveTrigLight() == null) {
                Toast.makeText(context.getApplicationContext(), "当前灯泡不支持该模式",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Rows 0, 1 and 2 become device levels 1, 3 and 5, which the load paths map back
                // to the same rows.
                int levelvalues = position * 2 + 1;
                whiteLight.setLevel(levelvalues);
                saveConfig();
            }
            // The flag is cleared even when the save was refused, so the next selection made by
            // code is ignored again.
            spinnerTouched = false;
        } else if (parent.getId() == R.id.setting_Intelligent_duration) {
            if (whiteLight == null || whiteLight.getMoveTrigLight() == null) {
                Toast.makeText(context.getApplicationContext(), "当前灯泡不支持该模式",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The duration is parsed from the label, not from the value array given to
                // bindSpinner: row 2 ("30s") sends 30.
                int duration = Integer.parseInt(Intelligent_duration[position].substring(0, Intelligent_duration[position].length() - 1));
                whiteLight.setDuration(duration);
                saveConfig();
            }
            spinnerTouched = false;
        } else if (parent.getId() == R.id.setting_expert_color_white_light) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
