/*
 * Shows a full-screen 24-hour time picker in a PopupWindow centered on the given view's window.
 * The inflated layout and its widgets live in static fields, so one picker is shared across calls;
 * each show sets the title, the starting time and a fresh OK handler, then builds a new popup
 * around the cached view. Pressing OK reports the chosen hour and minute to the caller's listener
 * and closes the popup; tapping elsewhere on the layout only closes it. Dismissal clears the
 * static fields through releaseOnDismiss.
 */
package com.smart.gome.common.youku;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smart.gome.R;

import java.util.Calendar;

public class TimePickerAlert {
    /**
     * The inflated layout and its widgets are cached statically while the picker is shown, bound
     * to the caller's context, and released when the popup is dismissed.
     */
    private static View view = null;
    private static TimePicker timePick = null;
    private static TextView titleTxt = null;
    private static Button okbtn = null;
    private static PopupWindow popupWindow = null;

    private TimePickerAlert() {
    }

    /**
     * Only the first show after a release inflates the layout; later calls reuse the cached
     * widgets.
     */
    public static void show(View v, String title, final TimePicker.OnTimeChangedListener listener) {
        if (view == null) {
            view = LayoutInflater.from(v.getContext()).inflate(R.layout.time_pick, null);
            timePick = (TimePicker) view.findViewById(R.id.timePicker1);
            titleTxt = (TextView) view.findViewById(R.id.time_picker_title);
            okbtn = (Button) view.findViewById(R.id.time_picker_okbtn);
            // Clicks on the root layout close the picker without calling the listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeShareWindow();
                }
            });
            timePick.setIs24HourView(true);
        }

        titleTxt.setText(title);
        Calendar now = Calendar.getInstance();
        // Starts from the device's current time; HOUR_OF_DAY gives 0 to 23, matching the 24-hour
        // picker.
        timePick.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePick.setCurrentMinute(now.get(Calendar.MINUTE));
        // Set on every call so the OK button reports to this call's listener rather than an
        // earlier one.
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTimeChanged(timePick, timePick.getCurrentHour(), timePick.getCurrentMinute());
                closeShareWindow();
            }
        });
        // The last argument makes the popup focusable, so it receives key input such as back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        releaseOnDismiss();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }


    public static void show(View v, String title, final TimePicker.OnTimeChangedListener listener, int hour, int min) {
        if (view == null) {
            view = LayoutInflater.from(v.getContext()).inflate(R.layout.time_pick, null);
            timePick = (TimePicker) view.findViewById(R.id.timePicker1);
            titleTxt = (TextView) view.findViewById(R.id.time_picker_title);
            okbtn = (Button) view.findViewById(R.id.time_picker_okbtn);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeShareWindow();
                }
            });
            timePick.setIs24HourView(true);
        }

        titleTxt.setText(title);
        // Finds the same button as the cached okbtn field, so this listener replaces any earlier
        // one.
        Button okbtn = (Button) view.findViewById(R.id.time_picker_okbtn);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTimeChanged(timePick, timePick.getCurrentHour(), timePick.getCurrentMinute());
                closeShareWindow();
            }
        });

        // Caller-given time, for example 7 and 30 shows 07:30.
        timePick.setCurrentHour(hour);
        timePick.setCurrentMinute(min);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        releaseOnDismiss();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    private static void closeShareWindow() {
        if (popupWindow != null) {
            // Dismissal waits 150 ms, and the field is checked again inside because a dismiss in
            // the meantime can clear it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }, 150);
        }
    }

    private static void releaseOnDismiss() {
        // Captures the popup this show created, so a late dismiss of an older popup does not clear
        // the fields of a newer one.
        final PopupWindow shown = popupWindow;
        shown.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow == shown) {
                    view = null;
                    timePick = null;
                    titleTxt = null;
                    okbtn = null;
                    popupWindow = null;
                }
            }
        });
    }

}
