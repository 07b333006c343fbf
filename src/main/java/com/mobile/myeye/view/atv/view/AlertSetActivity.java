package com.mobile.myeye.view.atv.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.ChannelHumanRuleLimitBean;
import com.lib.bean.DetectAnalyze;
import com.lib.bean.HandleConfigData;
import com.lib.bean.HumanDetectionBean;
import com.lib.bean.Points;
import com.taba.cctvpro.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

/**
 * Draws one alert rule over the live picture: the preview fragment shows the video with the shape,
 * the function fragment offers the shapes and the save, undo and reset buttons.
 * <p>
 * Two callers: the smart-analyze screen gives the "Detect.Analyze" list ("DetectAnalyze") and the
 * rule ("type": 0 line, 1 area, 2 stolen goods, 3 goods left behind); a save sends the config to
 * the device and hands the list back in the "bundle" extra. The intelligent-alert screen gives the
 * human detection config ("HumanDetection", "RuleType" 0 line or 1 area, "ChannelHumanRuleLimit");
 * a save hands the edited config back in "HumanDetection" and that screen saves it.
 * <p>
 * The shape is kept in the rule's extra JSON under the key of its kind, as {"AlarmDirect",
 * "PtsNum", "Pts": [{"X", "Y"}]} in rule coordinates (see ShapeDrawHelper).
 */
public class AlertSetActivity extends BaseActivity implements DirectionSelectDialog.OnDirectionSelectListener {
    public static final String ANALYZE_CONFIG = "Detect.Analyze";

    public int alertType;
    public ArrayList<DetectAnalyze> detectAnalyzes;
    public HumanDetectionBean humanDetection;
    public ChannelHumanRuleLimitBean ruleLimit;
    public AlertSetPreviewFragment previewFragment;
    public AlertSetFunctionFragment functionFragment;
    public DirectionSelectDialog directionDialog;
    public int direction;
    public int sceneType;
    public boolean shapeRestored;

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alert_set);
        Intent intent = getIntent();
        if (intent.hasExtra("HumanDetection")) {
            humanDetection = (HumanDetectionBean) intent.getSerializableExtra("HumanDetection");
            ruleLimit = (ChannelHumanRuleLimitBean) intent.getSerializableExtra("ChannelHumanRuleLimit");
            alertType = intent.getIntExtra("RuleType", 0);
        } else {
            detectAnalyzes = (ArrayList<DetectAnalyze>) intent.getSerializableExtra("DetectAnalyze");
            alertType = intent.getIntExtra("type", 0);
        }
        String[] titles = {"Alert_Line", "Alert_Area", "Stolen_Goods", "Goods_Retention"};
        ((TextView) findViewById(R.id.alert_set_title)).setText(FunSDK.TS(titles[alertType >= 0 && alertType < 4 ? alertType : 0]));
        allocHandle();

        previewFragment = new AlertSetPreviewFragment();
        functionFragment = new AlertSetFunctionFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.alert_set_preview, previewFragment)
                .add(R.id.alert_set_function, functionFragment)
                .commit();
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.alert_set_back) {
            finish();
        }
    }

    public int getAlertType() {
        return alertType;
    }

    /** Draws the rule already stored in the config once the video view has its size. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !shapeRestored && previewFragment.shapeView != null
                && previewFragment.shapeView.getWidth() > 0) {
            shapeRestored = true;
            restoreShape();
        }
    }

    public final void restoreShape() {
        Map<String, Object> extra = getRuleExtra();
        Object shape = extra == null ? null : extra.get(getShapeKey());
        if (!(shape instanceof Map)) {
            return;
        }
        Map<?, ?> map = (Map<?, ?>) shape;
        List<Points> points = new ArrayList<>();
        Object pts = map.get("Pts");
        if (pts instanceof List) {
            for (Object o : (List<?>) pts) {
                if (o instanceof Map) {
                    points.add(new Points(toInt(((Map<?, ?>) o).get("X")), toInt(((Map<?, ?>) o).get("Y"))));
                }
            }
        }
        direction = toInt(map.get("AlarmDirect"));
        previewFragment.applyPoints(points, points.size());
        previewFragment.applyDirection(direction);
        for (int i = 0; functionFragment.presenter != null && i < 8; i++) {
            if (functionFragment.presenter.getShapeType(i) == points.size()) {
                functionFragment.smartAnalyzeView.setItemSelected(i);
                break;
            }
        }
    }

    public static int toInt(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    /** Called by the function fragment when a shape was picked from its list. */
    public void onItemSelected(int position) {
        previewFragment.setShapeType(functionFragment.presenter.getShapeType(position));
    }

    public void onSceneChanged(int sceneType) {
        this.sceneType = sceneType;
    }

    public void onRevokeStateChanged(boolean canRevoke) {
        if (functionFragment != null && functionFragment.revokeButton != null) {
            functionFragment.setRevokeEnabled(canRevoke);
        }
    }

    public void showDirectionDialog() {
        if (directionDialog == null) {
            directionDialog = new DirectionSelectDialog();
            directionDialog.setOnDirectionSelectListener(this);
        }
        directionDialog.highlightDirection(direction);
        directionDialog.show(getSupportFragmentManager(), "direction");
    }

    @Override
    public void onDirectionSelected(int direction) {
        this.direction = direction;
        previewFragment.applyDirection(direction);
    }

    /** Undoes the last change of the shape. */
    public void revoke() {
        previewFragment.undoLastShape();
    }

    /** Puts the shape back as it was loaded. */
    public void revert() {
        previewFragment.resetGeometry();
    }

    /**
     * Writes the drawn shape into the rule and enables it. Nothing happens while no shape is
     * drawn.
     */
    public void save() {
        List<Points> points = previewFragment.getPoints();
        if (points.isEmpty()) {
            return;
        }
        Map<String, Object> shape = new LinkedHashMap<>();
        shape.put("AlarmDirect", direction);
        shape.put("PtsNum", points.size());
        List<Map<String, Object>> pts = new ArrayList<>();
        for (Points p : points) {
            Map<String, Object> pt = new LinkedHashMap<>();
            pt.put("X", p.getX());
            pt.put("Y", p.getY());
            pts.add(pt);
        }
        shape.put("Pts", pts);
        if (alertType == 2 || alertType == 3) {
            shape.put("SceneType", sceneType);
        }

        if (humanDetection != null) {
            if (humanDetection.getPedRules().isEmpty()) {
                humanDetection.getPedRules().add(new HumanDetectionBean.PedRule());
            }
            HumanDetectionBean.PedRule rule = humanDetection.getPedRules().get(0);
            rule.setEnable(true);
            rule.setRuleType(alertType == 0 ? 0 : 1);
            rule.extra.put(getShapeKey(), shape);
            Intent data = new Intent();
            data.putExtra("HumanDetection", humanDetection);
            setResult(RESULT_OK, data);
            finish();
        } else if (detectAnalyzes != null && !detectAnalyzes.isEmpty()) {
            DetectAnalyze analyze = detectAnalyzes.get(0);
            switch (alertType) {
                case 0:
                    analyze.getRuleconfig().getPearule().setTripwireenable(1);
                    break;
                case 1:
                    analyze.getRuleconfig().getPearule().setPerimeterenable(1);
                    break;
                case 2:
                    analyze.getRuleconfig().getOscrule().setStolenenable(1);
                    break;
                case 3:
                    analyze.getRuleconfig().getOscrule().setAbandumenable(1);
                    break;
                default:
                    break;
            }
            getRuleExtra().put(getShapeKey(), shape);
            LoadingDialog.show(FunSDK.TS("Saving2"));
            FunSDK.DevSetConfigByJson(handle, DeviceManager.getInstance().currentDevId, ANALYZE_CONFIG,
                    HandleConfigData.getSendData(BaseActivity.withIndexSuffix(ANALYZE_CONFIG), analyze), -1, 5000, 0);
        }
    }

    /** The extra JSON of the rule this screen edits, null when there is none. */
    public final Map<String, Object> getRuleExtra() {
        if (humanDetection != null) {
            return humanDetection.getPedRules().isEmpty() ? null : humanDetection.getPedRules().get(0).extra;
        }
        if (detectAnalyzes == null || detectAnalyzes.isEmpty()) {
            return null;
        }
        DetectAnalyze.RuleConfig config = detectAnalyzes.get(0).getRuleconfig();
        return alertType <= 1 ? config.getPearule().extra : config.getOscrule().extra;
    }

    public final String getShapeKey() {
        if (humanDetection != null) {
            return alertType == 0 ? "RuleLine" : "RuleRegion";
        }
        switch (alertType) {
            case 0:
                return "TripWire";
            case 1:
                return "PerimeterLimit";
            case 2:
                return "StolenLimit";
            default:
                return "AbandumLimit";
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == 5129 && ANALYZE_CONFIG.equals(msgContent.str)) {
            LoadingDialog.dismiss();
            if (msg.arg1 < 0) {
                ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("DetectAnalyze", detectAnalyzes);
                Intent data = new Intent();
                data.putExtra("bundle", bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        }
        return 0;
    }
}
