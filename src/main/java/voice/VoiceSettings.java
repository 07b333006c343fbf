package voice;

/**
 * Settings of a voice made from text for the alarm bell.
 */
public class VoiceSettings {

    /** Voice the text is spoken in. */
    public enum Gender {
        Male,
        Female
    }
}
