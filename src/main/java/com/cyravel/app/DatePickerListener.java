/*
 * Converts a date chosen in a date dialog into a Date and passes it to the Kotlin function stored
 * at construction. The time is fixed at 12:00:00 of the chosen day in the device's default time
 * zone.
 */
package com.cyravel.app;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final Function1 target;

    public DatePickerListener(Function1 callback) {
        this.target = callback;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month arrives zero-based from the dialog and is passed straight to Calendar.set,
        // which uses the same zero-based convention.
        Calendar calendar = Calendar.getInstance();
        // Noon of the picked day, with milliseconds cleared
        calendar.set(year, month, dayOfMonth, 12, 0, 0);
        calendar.set(14, 0);
        Date time = calendar.getTime();
        Intrinsics.checkNotNull(time);
        this.target.invoke(time);
    }
}
