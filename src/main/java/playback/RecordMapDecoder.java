package playback;

import app.device2.DeviceManager;

public class RecordMapDecoder extends FileSearcher {

    // The low nibble flags slot i*2, the high nibble slot i*2+1; returns -1 when neither is set.
    public int decodeIndex(int i, byte b) {
        int index = 0;
        boolean containsFiles = (b >> 4) != 0 || (b & 0x0f) != 0;
        boolean leftIn = (b & 0x0f) != 0;
        if (leftIn && containsFiles) {
            index = i * 2;
        }
        // Both slots are written on every call, so channelStates always holds the latest byte's
        // values for slots 2i and 2i+1.
        DeviceManager.getInstance().channelStates.put(i * 2, leftIn);
        boolean rightIn = (b >> 4) != 0;
        DeviceManager.getInstance().channelStates.put(i * 2 + 1, rightIn);
        if (rightIn && containsFiles && !leftIn) {
            index = i * 2 + 1;
        }
        if (containsFiles) {
            return index;
        }
        return -1;
    }
}
