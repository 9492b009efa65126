package cn.beevideo;

/**
 * Stand-in for the vendor's native USB tool: it has no native volume list, so it answers null and
 * the store falls back to its own storage path lookup.
 */
public final class UsbTool {
    private UsbTool() {
    }

    public static String[] native_getUsbVolumeList() {
        return null;
    }
}
