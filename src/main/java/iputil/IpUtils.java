package iputil;

import java.util.Locale;

/**
 * Converts between dotted IPv4 addresses ("192.168.1.100") and the form device network configs
 * use: "0x" and eight hex digits with the first address byte lowest ("0x6401A8C0").
 */
public class IpUtils {

    /** Dotted address of a config value; the value itself when it is not in config form. */
    public static String configToIp(String config) {
        if (config == null) {
            return "";
        }
        String hex = config.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        long value;
        try {
            value = Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return config;
        }
        return (value & 0xff) + "." + ((value >> 8) & 0xff) + "." + ((value >> 16) & 0xff) + "." + ((value >> 24) & 0xff);
    }

    public static String toIpAddress(String config) {
        return configToIp(config);
    }

    /** Config value of a dotted address; the text itself when it is not a dotted address. */
    public static String ipToConfig(String ip) {
        if (ip == null) {
            return "";
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return ip;
        }
        long value = 0;
        try {
            for (int i = 3; i >= 0; i--) {
                int b = Integer.parseInt(parts[i]);
                if (b < 0 || b > 255) {
                    return ip;
                }
                value = (value << 8) | b;
            }
        } catch (NumberFormatException e) {
            return ip;
        }
        return String.format(Locale.ENGLISH, "0x%08X", value);
    }

    public static String normalizeIp(String ip) {
        return ipToConfig(ip);
    }
}
