package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's DeviceControl device API, which no registry serves. There is no
 * backlight to drive on the emulator, so setting the lights does nothing.
 */
public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
