package renrania;

import com.lib.IFunSDKResult;
import com.lib.bean.AbilityVoiceTip;
import com.lib.bean.ChannelHumanRuleLimitBean;
import com.lib.bean.DigitalHumanAbility;
import com.lib.bean.HumanDetectionBean;

import java.util.List;

/**
 * Contract for the human-detection settings screen. It also receives SDK results through
 * IFunSDKResult.
 */
public interface HumanDetectionView extends IFunSDKResult {

    void setHumanDetection(HumanDetectionBean humanDetectionBean);

    HumanDetectionBean getHumanDetection();

    void hideProgress();

    void setHumanEnabled(boolean enabled);

    List<AbilityVoiceTip.VoiceTip> getVoiceTips();

    void refreshVoiceTips();

    void setSensitivity(int sensitivity);

    void setVoiceTipEnabled(boolean enabled);

    /**
     * Takes a position index, not a mode value.
     */
    void setDetectionMode(int index);

    void setAlarmEnabled(boolean enabled);

    void setVoiceEnabled(boolean enabled);

    ChannelHumanRuleLimitBean getRuleLimit();

    void setPirEnabled(boolean enabled);

    boolean isSupported();

    void setDurationSeconds(int seconds);

    DigitalHumanAbility getDigitalHumanAbility();

    void setCameraEnabled(boolean enabled);

    void setAutoTrack(boolean enabled);

    void setRecording(boolean enabled);

    void setNotificationEnabled(boolean enabled);
}
