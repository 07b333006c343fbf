/*
 * Declares operations on the human detection settings: loading and saving the config, and setters
 * for alarm, record, snap, push, voice, face detection, sensitivity, track display and pedestrian
 * rule. Getters expose the loaded config, the rule limits, the digital-human ability and the voice
 * tips. Extending IFunSDKResult lets an implementation also serve as that SDK result type.
 */
package renrania;

import com.lib.IFunSDKResult;
import com.lib.bean.AbilityVoiceTip;
import com.lib.bean.ChannelHumanRuleLimitBean;
import com.lib.bean.DigitalHumanAbility;
import com.lib.bean.HumanDetectionBean;

import java.util.List;

public interface HumanDetectionView extends IFunSDKResult {

    void setHumanDetection(HumanDetectionBean humanDetectionBean);

    HumanDetectionBean getHumanDetection();

    void saveConfig();

    void setHumanEnabled(boolean enabled);

    List<AbilityVoiceTip.VoiceTip> getVoiceTips();

    void loadConfig();

    void setSensitivity(int sensitivity);

    void setPedRuleEnabled(boolean enabled);

    /**
     * Takes the voice type value (a tip's VoiceEnum), not a list position.
     */
    void setVoiceType(int voiceType);

    void setAlarmEnabled(boolean enabled);

    void setVoiceEnabled(boolean enabled);

    ChannelHumanRuleLimitBean getRuleLimit();

    void setFaceDetectionEnabled(boolean enabled);

    boolean isPushMessageEnabled();

    void setPedRuleType(int ruleType);

    DigitalHumanAbility getDigitalHumanAbility();

    void setShowTrack(boolean enabled);

    void setSnapEnabled(boolean enabled);

    void setPushMessageEnabled(boolean enabled);

    void setRecordEnabled(boolean enabled);
}
