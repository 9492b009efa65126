package com.velbeno.clientcommon;

/** Task groups of TaskManager. */
public class TaskPriority {

    public static int getDefault() {
        return 0;
    }
}
