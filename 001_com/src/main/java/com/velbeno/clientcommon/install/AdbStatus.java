package com.velbeno.clientcommon.install;

import java.io.File;

/**
 * Whether the adb path of a silent install (SilentInstallUtils with isAdb) can be used.
 */
public class AdbStatus {

    public boolean isAdbExists() {
        return new File("/system/bin/adb").exists() || new File("/system/xbin/adb").exists();
    }

    /** The adbd state that init reports, e.g. "running"; empty when unknown. */
    public String getAdbUsageStatus() {
        try {
            java.lang.Process p = new ProcessBuilder("getprop", "init.svc.adbd").start();
            java.util.Scanner s = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A");
            try {
                return s.hasNext() ? s.next().trim() : "";
            } finally {
                s.close();
                p.destroy();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isAdbCheckEnable() {
        return isAdbExists() && "running".equals(getAdbUsageStatus());
    }
}
