package com.velbeno.store.util;

/**
 * Task group ids for TaskService, apart from the default group.
 */
public class TaskType {
    public static final int groupC = 3;
    public static final int groupD = 4;
}
