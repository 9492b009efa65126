package com.velbeno.store.clean;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes visible to this app from /proc (pid and command name).
 */
public class ProcessManager {

    public static class Process {
        public int pid;
        public String name;
    }

    public static List<Process> getRunningProcesses() {
        List<Process> list = new ArrayList<Process>();
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return list;
        }
        for (File dir : dirs) {
            String dirName = dir.getName();
            if (!dirName.matches("\\d+")) {
                continue;
            }
            String name = readCmdline(new File(dir, "cmdline"));
            if (name == null || name.length() == 0) {
                continue;
            }
            Process p = new Process();
            p.pid = Integer.parseInt(dirName);
            p.name = name;
            list.add(p);
        }
        return list;
    }

    /** The first NUL-terminated word of cmdline, or null when unreadable. */
    private static String readCmdline(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[256];
            int n = in.read(buf);
            if (n <= 0) {
                return null;
            }
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
