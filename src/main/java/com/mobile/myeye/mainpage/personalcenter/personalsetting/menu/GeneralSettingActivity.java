/*
 * Builds an advanced-settings screen at runtime and saves each choice in the PreferenceStore as
 * soon as the user changes it. initData sets the layout and initViews then fills the settings
 * container with one row per setting, each made by addSettingItem. Two spinners save a list
 * position under an int key. Check-box images flip a boolean key on touch, and some also pass the
 * new value to FunSDK, the decoder or AdManager. Every row sends clicks to onClick, which uses the
 * row's SettingType tag to choose an action. The device-update fragment that onClick adds is
 * removed again by onBackPressed.
 */
package com.mobile.myeye.mainpage.personalcenter.personalsetting.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.decoder.DecoderManaer;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.fragment.DevUpdateTypeFragment;
import com.mobile.myeye.mainpage.personalcenter.feedback.view.FeedbackActivity;
import com.taba.cctvpro.R;

import ads.AdManager;
import app.base.BaseActivity;
import app.dialog.MessageDialogs;
import app.dialog.SettingType;

import app.util.AppUtils;
import app.util.PreferenceStore;

public class GeneralSettingActivity extends BaseActivity {
    /**
     * Shared preference store, fetched in initViews. Every listener below reads and writes through
     * it, so it stays null until initViews has run.
     */
    public PreferenceStore settingsStore;


    public ImageView backButton;
    public TextView titleView;
    public TextView cacheSizeView;
    /**
     * Holds the rows built by addSettingItem, with a divider between each pair of rows.
     */
    public LinearLayout settingsContainer;


    public Spinner updateTypeSpinner;
    /**
     * The update-type fragment last added by onClick. onClick checks it to avoid adding a second
     * one, and onBackPressed checks it to remove it.
     */
    public DevUpdateTypeFragment updateFragment;
    public ArrayAdapter<CharSequence> updateTypeAdapter;


    public Spinner streamTypeSpinner;
    public ArrayAdapter<CharSequence> streamTypeAdapter;


    /**
     * Inflates one settings row with attachToRoot false, so the row can be added after its
     * divider. The title goes in the row, and customView, if given, goes in the value frame on the
     * right. The row is tagged with type and returned.
     */
    public final View addSettingItem(SettingType type, CharSequence title, boolean clickable,
                                View customView) {
        final View itemView = LayoutInflater.from(this).inflate(R.layout.item_setting, settingsContainer, false);
        final TextView titleText = (TextView) itemView.findViewById(R.id.tv_setting_title);
        final FrameLayout valueLayout = (FrameLayout) itemView.findViewById(R.id.fl_setting_val);
        titleText.setText(title);
        if (customView != null) {
            valueLayout.addView(customView);
        }
        // onClick decides what a row does from this tag alone, so rows tagged NONE_CLICK or
        // STREAM_CLICK do nothing when clicked.
        itemView.setTag(type);
        if (clickable) {
            // Gives press feedback: grey while the finger is down, white again when it lifts.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setBackgroundColor(getResources().getColor(android.R.color.white));
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener set below
                    // still gets its click.
                    return false;
                }
            });
        }
        // Set on every row, clickable or not. The activity itself is the click listener and
        // handles clicks in onClick.
        itemView.setOnClickListener(this);
        // A divider goes before every row except the first. Three rows give five children: row,
        // divider, row, divider, row.
        if (settingsContainer.getChildCount() > 0) {
            settingsContainer.addView(createDivider());
        }
        settingsContainer.addView(itemView);
        return itemView;
    }

    public final View createDivider() {
        return LayoutInflater.from(this).inflate(R.layout.line, settingsContainer, false);
    }

    /**
     * Builds the image that serves as a check box. Its first image comes from checked, and
     * listener owns all later changes, including swapping the image to match the stored value.
     */
    public final ImageView createCheckBox(boolean checked, View.OnTouchListener listener) {
        final ImageView checkBox = new ImageView(this);
        if (checked) {
            checkBox.setImageResource(R.drawable.checked_yes);
        } else {
            checkBox.setImageResource(R.drawable.checked_no);
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The top and bottom margins are 8 sp converted to pixels, but the padding on the next
        // lines is 10 raw pixels.
        params.topMargin = AppUtils.spToPx(this, 8.0F);
        params.bottomMargin = AppUtils.spToPx(this, 8.0F);
        checkBox.setLayoutParams(params);
        checkBox.setPadding(10, 10, 10, 10);
        checkBox.setOnTouchListener(listener);
        return checkBox;
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(FunSDK.TS("advanced_set"));
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        settingsContainer = (LinearLayout) findViewById(R.id.ll_settings);
        settingsStore = PreferenceStore.getInstance(this);

        updateTypeAdapter = new ArrayAdapter<>(this, android.R.layout.
                simple_spinner_dropdown_item);
        updateTypeAdapter.addAll(new CharSequence[]{FunSDK.TS("Device_Update_Never"),
                FunSDK.TS("Device_Update_Wifi"), FunSDK.TS("Device_Update_Auto")});
        updateTypeSpinner = new Spinner(this);
        updateTypeSpinner.setAdapter(updateTypeAdapter);
        // Maps the stored update type to a spinner position. If the key is absent it reads 1
        // (Wi-Fi). Values 0 and 1 select themselves, and any other value, for example 2 or 7,
        // selects position 2, the automatic entry.
        if (settingsStore.getInt("auto_dl_upgrade_type", 1) == 0) {
            updateTypeSpinner.setSelection(0, true);
        } else if (settingsStore.getInt("auto_dl_upgrade_type", 1) == 1) {
            updateTypeSpinner.setSelection(1, true);
        } else {
            updateTypeSpinner.setSelection(2, true);
        }
        updateTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Saves the list position as the value, so the order of the three adapter
                        // entries must match the stored codes 0, 1 and 2.
                        settingsStore.putInt("auto_dl_upgrade_type", position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        streamTypeAdapter = new ArrayAdapter<>(this, android.R.layout.
                simple_spinner_dropdown_item);
        streamTypeAdapter.addAll(new CharSequence[]{FunSDK.TS("Sub_stream"), FunSDK.TS("Main_stream")});
        streamTypeSpinner = new Spinner(this);
        streamTypeSpinner.setAdapter(streamTypeAdapter);
        // An absent key reads 1, so main stream is the default. Any value other than 0 also falls
        // back to position 1.
        if (settingsStore.getInt("auto_dl_stream_type", 1) == 0) {
            streamTypeSpinner.setSelection(0, true);
        } else if (settingsStore.getInt("auto_dl_stream_type", 1) == 1) {
            streamTypeSpinner.setSelection(1, true);
        } else {
            streamTypeSpinner.setSelection(1, true);
        }
        streamTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is stored as sub stream and 1 as main stream, following the
                        // adapter order.
                        settingsStore.putInt("auto_dl_stream_type", position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


        // Added with clickable false and tagged STREAM_CLICK, so this row has no press feedback
        // and onClick does nothing for it. The spinner itself takes the input.
        addSettingItem(SettingType.STREAM_CLICK, FunSDK.TS("Stream_type"), false, streamTypeSpinner);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.in);
        // The only row added with press feedback. Its tag sends clicks to the update-type fragment
        // branch in onClick.
        addSettingItem(SettingType.DEVICE_UPDATE_TYPE, FunSDK.TS("Device_Update_Type"), true,
                imageView);
        addSettingItem(SettingType.NONE_CLICK, FunSDK.TS("Auto_Highlight"), false,
                createCheckBox(settingsStore.getBoolean("is_auto_brightest", false),
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Reads the flag (false if absent), saves its opposite and shows
                                // the image that matches the new value.
                                if (settingsStore.getBoolean("is_auto_brightest", false)) {
                                    settingsStore.putBoolean("is_auto_brightest", false);
                                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                                } else {
                                    settingsStore.putBoolean("is_auto_brightest", true);
                                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                                }
                                return false;
                            }
                        }));


        addSettingItem(SettingType.NONE_CLICK, FunSDK.TS("Hard_decoding"), false,
                createCheckBox(settingsStore.getBoolean("device_decoding_type", false),
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                boolean enable;
                                // The new value is saved first and then passed to the decoder, so
                                // the stored flag and the decoder setting change together.
                                if (settingsStore.getBoolean("device_decoding_type", false)) {
                                    settingsStore.putBoolean("device_decoding_type", false);
                                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                                    enable = false;
                                } else {
                                    settingsStore.putBoolean("device_decoding_type", true);
                                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                                    enable = true;
                                }
                                // Applies the choice to the decoder at once, without waiting for
                                // the next session.
                                DecoderManaer.SetEnableHDec(enable);
                                return false;
                            }
                        }));


        // "Search_device" set to true means searching is switched off
        addSettingItem(SettingType.NONE_CLICK, FunSDK.TS("Search_function"), false,
                createCheckBox(!settingsStore.getBoolean("Search_device", false),
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // The first change asks for confirmation before switching searching off
                                if (settingsStore.getBoolean("first_set_search", true)) {
                                    settingsStore.putBoolean("first_set_search", false);
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(GeneralSettingActivity.this);
                                    dialog.setTitle(FunSDK.TS("Warm_prompt"));
                                    dialog.setMessage(FunSDK.TS("Off_search_prompt"));
                                    dialog.setPositiveButton(FunSDK.TS("OK"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only OK switches searching off. Cancel and
                                                    // dismissal leave both the stored value and the
                                                    // image unchanged.
                                                    settingsStore.putBoolean("Search_device", true);
                                                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                                                }
                                            })
                                            .setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    dialog.setCancelable(true);
                                    dialog.create().show();
                                } else {
                                    // Search_device is stored inverted: true shows the unchecked
                                    // image and false shows the checked one.
                                    if (settingsStore.getBoolean("Search_device", false)) {
                                        settingsStore.putBoolean("Search_device", false);
                                        ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                                    } else {
                                        settingsStore.putBoolean("Search_device", true);
                                        ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                                    }
                                }
                                return false;
                            }
                        }));


        addSettingItem(SettingType.NONE_CLICK, FunSDK.TS("TR_advertisement"), false,
                createCheckBox(AdManager.isGoogleAdShown(this), new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View checkBox, MotionEvent motionEvent) {
                        // A touch only opens a confirmation dialog. The setting and the image
                        // change only if the user confirms.
                        MessageDialogs.showConfirmCancelDialogWithFlag(GeneralSettingActivity.this,
                                FunSDK.TS("TR_Close_AD_Tip"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // AdManager is read again when the user confirms, so the
                                        // flip uses the value at that moment rather than the value
                                        // when the dialog opened.
                                        if (AdManager.isGoogleAdShown(GeneralSettingActivity.this)) {
                                            AdManager.setGoogleAdShow(GeneralSettingActivity.this, false);
                                            ((ImageView) checkBox).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                                        } else {
                                            AdManager.setGoogleAdShow(GeneralSettingActivity.this, true);
                                            ((ImageView) checkBox).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                                        }
                                    }
                                }, null, true);
                        return false;
                    }
                }));


        addSettingItem(SettingType.NONE_CLICK, FunSDK.TS("TR_Encrypt_Transmission"), false,
                createCheckBox(settingsStore.getBoolean("encrypt_enable", true), new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Turning encryption off or on saves the flag, updates the image and then
                        // makes two FunSDK calls with the same 0 or 1 value.
                        if (settingsStore.getBoolean("encrypt_enable", true)) {
                            settingsStore.putBoolean("encrypt_enable", false);
                            ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                            FunSDK.SetP2PDataEncryptEnable(0);
                            FunSDK.SetFunIntAttr(26, 0);
                        } else {
                            settingsStore.putBoolean("encrypt_enable", true);
                            ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                            FunSDK.SetP2PDataEncryptEnable(1);
                            FunSDK.SetFunIntAttr(26, 1);
                        }
                        return false;
                    }
                }));

    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Returns 0 without reading the message, so no FunSDK result changes this screen.
        return 0;
    }

    @Override
    public void initData(Bundle bundle) {
        // The layout must be set before initViews (run next by BaseActivity.onCreate), because
        // initViews looks up views by id.
        setContentView(R.layout.activity_general_setting);
        // Clears the listenersEnabled flag inherited from BaseActivity.
        this.listenersEnabled = false;
    }

    @Override
    public void onViewClick(int viewId) {

    }

    @Override
    public void onClick(View view) {

        // Tags are enum constants, so == compares them by identity. The back image has no tag, so
        // it skips every branch here and reaches the id check at the end.
        if (view.getTag() == SettingType.DEVICE_UPDATE_TYPE) {
            // A new fragment is added with the tag "DevFragment" only when none is attached. The
            // one held in updateFragment is removed in onBackPressed.
            if (this.updateFragment != null && this.updateFragment.isAdded()) {
                return;
            }
            this.updateFragment = DevUpdateTypeFragment.newInstance();
            // Adds the fragment over the container with id fragment. The transaction is not put on
            // the back stack, so onBackPressed removes it by hand.
            getFragmentManager().beginTransaction().add(R.id.fragment, this.updateFragment, "DevFragment").commit();
            return;
        } else if (view.getTag() == SettingType.FEEDBACK) {
            startActivity(new Intent(GeneralSettingActivity.this, FeedbackActivity.class));
            return;
        } else if (view.getTag() == SettingType.CLEAR_CACHE) {
            // Asks for confirmation first. Only OK clears the temporary files, updates the
            // cache-size text and shows a success toast.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(FunSDK.TS("Warm_prompt"));
            builder.setMessage(FunSDK.TS("Clean_caches2"));
            builder.setPositiveButton(FunSDK.TS("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyEyeApplication.clearTempFiles();
                            cacheSizeView.setText(MyEyeApplication.getStorageKey());
                            Toast.makeText(GeneralSettingActivity.this.getApplicationContext(), FunSDK.TS("Clean_cache_success"), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setCancelable(true);
            builder.create().show();
        }
        // Checked after the tag branches. The clear-cache branch does not return, but a tagged row
        // never has the back button's id, so this check does not fire for it.
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes a visible update-type fragment and uses up the press. Otherwise the
        // default back handling runs.
        if (this.updateFragment != null && this.updateFragment.isVisible()) {
            getFragmentManager().beginTransaction().remove(this.updateFragment).commit();
            return;
        }
        super.onBackPressed();
    }


}
