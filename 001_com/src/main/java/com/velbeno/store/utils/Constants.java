package com.velbeno.store.utils;

public class Constants {

    public static final String STRING_TWO = "2";
}
