package com.garvevik.audiosoundsprojects;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The sleep timer's time picker; the player sets its title and buttons.
 */
public class TimePickerDialogCustom extends TimePickerDialog {
    /**
     * Same arguments as TimePickerDialog. hourOfDay runs 0 to 23 whatever is24HourView says.
     */
    public TimePickerDialogCustom(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                  boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
