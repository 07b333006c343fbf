/*
 * Shows the alarm voice tips passed in the "data" argument as a list, lets the user pick one, and
 * on save hands the chosen VoiceEnum to the host IPCAlarmActivity. createContentView copies the
 * received tips, finds the selected entry and binds the copies through VoiceTipAdapter.
 * onItemClick and selectVoiceEnum keep selectedIndex and the per-tip selected flags in step.
 * Picking the custom voice entry when it has no text opens BellCustomizeActivity, as does the
 * adapter's bell-settings callback. Saving casts hostActivity, so the fragment must be hosted by
 * an IPCAlarmActivity.
 */
package com.mobile.myeye.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lib.FunSDK;
import com.lib.bean.AbilityVoiceTip;
import com.mobile.myeye.device.alarm.alarmbell.view.BellCustomizeActivity;
import com.mobile.myeye.setting.IPCAlarmActivity;
import com.taba.cctvpro.R;

import java.util.ArrayList;
import java.util.List;

import app.adapters.VoiceTipAdapter;

import ui.dialog.LoadingDialog;

public class AlarmVoiceFragment extends BaseFragment implements AdapterView.OnItemClickListener, VoiceTipAdapter.VoiceTipAdapterListener, View.OnClickListener {

    public ListView listView;
    public List<AbilityVoiceTip.VoiceTip> voiceTips;
    public List<AbilityVoiceTip.VoiceTip> receivedTips;
    public VoiceTipAdapter adapter;
    /**
     * Index into voiceTips of the entry treated as chosen; stays 0 when no received tip was marked
     * selected.
     */
    public int selectedIndex = 0;

    @Override
    public void onInitData() {

    }

    @Override
    public void onOpenBellSettings() {
        Intent intent = new Intent(getContext(), BellCustomizeActivity.class);
        intent.putExtra("isIpc",false);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                if(getFragmentManager()!=null){
                    getFragmentManager().beginTransaction().remove(this).commit();
                }
                break;
            case R.id.tv_save:
            {
                // Save acts only when the entry at selectedIndex still carries its selected flag,
                // so with no entry selected nothing is sent and no loading dialog appears.
                if(voiceTips.get(selectedIndex).selected){
                    LoadingDialog.show(FunSDK.TS("Saving"));
                    // hostActivity is set in BaseFragment.onAttach, and this cast throws if the
                    // host is any other activity.
                    IPCAlarmActivity IPCAlarmActivity = (IPCAlarmActivity)hostActivity;
                    IPCAlarmActivity.saveVoiceType(voiceTips.get(selectedIndex).VoiceEnum);
                }
            }
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbilityVoiceTip.VoiceTip voicetip = voiceTips.get(position);
        // The old entry is cleared before the index moves, so only one tip stays selected; tapping
        // the current row clears it and then sets it again.
        voiceTips.get(selectedIndex).selected = false;
        selectedIndex = position;
        voicetip.selected = true;
        // A custom voice entry with null or empty text has nothing to play yet, so the bell editor
        // opens straight away.
        if(voicetip.VoiceEnum == VoiceTipAdapter.CUSTOM_VOICE){
            if(voicetip.VoiceText == null || voicetip.VoiceText.length() == 0){
                //open
                Intent intent = new Intent(getContext(), BellCustomizeActivity.class);
                intent.putExtra("isIpc",false);
                startActivity(intent);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alarm_voice, container,false);
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.listView);

        // With no arguments the fragment removes itself and returns an unbound view; voiceTips
        // stays null, which selectVoiceEnum checks for.
        if(getArguments() == null){
            if(getFragmentManager()!=null){
                getFragmentManager().beginTransaction().remove(this).commit();
            }
            return rootView;
        }

        receivedTips = getArguments().getParcelableArrayList("data");

        // Each tip is copied into a new object, so toggling selected here leaves the objects in
        // receivedTips unchanged.
        voiceTips = new ArrayList<>();
        for(int i = 0; i < receivedTips.size(); i++){
            AbilityVoiceTip.VoiceTip tip = new AbilityVoiceTip.VoiceTip();
            AbilityVoiceTip.VoiceTip origin = receivedTips.get(i);
            tip.VoiceEnum = origin.VoiceEnum;
            tip.selected = origin.selected;
            tip.VoiceText = origin.VoiceText;
            voiceTips.add(tip);
        }
        adapter = new VoiceTipAdapter(hostActivity, voiceTips);
        // The loop does not break, so if several tips arrive selected the last one wins, e.g.
        // flags on entries 1 and 3 give selectedIndex 3.
        for(int i = 0; i < voiceTips.size(); i++){
            if(voiceTips.get(i).selected){
                selectedIndex = i;
            }
        }
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Marks every tip whose VoiceEnum matches and clears all others; if nothing matches, all flags
     * are cleared while selectedIndex keeps its old value, so a later save does nothing.
     */
    public void selectVoiceEnum(int VoiceEnum){
        if(voiceTips == null){
            return;
        }
        for(int i = 0; i < voiceTips.size(); i++){
            AbilityVoiceTip.VoiceTip origin = voiceTips.get(i);
            if(origin.VoiceEnum == VoiceEnum){
                selectedIndex = i;
                origin.selected = true;
            }else{
                origin.selected = false;
            }
        }
        if(adapter !=null){
            adapter.notifyDataSetChanged();
        }
    }
}
