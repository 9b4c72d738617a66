/*
 * Turns an EditText into a read-only date/time field: tapping it opens a picker dialog seeded from
 * the field's text or from the current time. The inner dialog keeps year, month, day, hour and
 * minute in fields that both picker listeners and the confirm button update. It rebuilds a string
 * from them after each change and formats it with the pattern given at construction. The time
 * picker is hidden when the pattern has no "HH". Confirm writes the formatted string into the
 * EditText and closes the dialog, and cancel only closes it.
 */
package com.dradatro.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.util.DateUtils;

import java.util.Date;

/**
 * 功能描述：日期时间选择控件
 * 
 * 
 */
public class DateTimeDialog {
    private EditText dateEditText;

    /**
     * @param context
     *            ：上下文
     * @param dateEditText
     *            用来显示返回的日期时间
     * @param dateType
     *            返回的类型，如"yyyy-MM-dd"
     */
    public DateTimeDialog(Context context, EditText dateEditText, String dateType) {
        this.dateEditText = dateEditText;
        // Without focus the field takes no typed input, and a tap goes to the click listener that
        // opens the picker.
        this.dateEditText.setFocusable(false);
        // One picker is made per field and reused on every tap. Its defaults come from onCreate,
        // so the field's text is read only on the first show, and later shows keep the last picker
        // state.
        final DateTimePicker dateTimePickerDialog = new DateTimePicker(context, dateType);
        this.dateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateTimePickerDialog.show();
            }
        });
    }

    private class DateTimePicker extends Dialog {
        private DatePicker datepicker;
        private TimePicker timepicker;

        private TextView picker_message;
        private Button picker_positiveButton;
        private Button picker_negativeButton;

        /**
         * Month is held 1-based (1 to 12) and converted to DatePicker's 0-based month wherever the
         * two meet.
         */
        private int year;
        private int month;
        private int day;
        private int hour;
        private int minute;

        private int width;

        /**
         * Set to false when the pattern has no hour part. Hour and minute then keep the values
         * from setDefault.
         */
        private boolean isFullDate = true;

        private String dateString;
        private String dateType;

        private DateTimePicker(Context context, String dateType) {
            super(context, GlobalInfo.getResourceId("confirm_dialog", "style"));
            this.dateType = dateType;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            width = display.getWidth();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(GlobalInfo.getResourceId("sys_datetimepicker", "layout"));
            initUI();
            display();
        }

        private void initUI() {
            picker_message = (TextView) findViewById(GlobalInfo.getResourceId("picker_message", "id"));
            datepicker = (DatePicker) findViewById(GlobalInfo.getResourceId("datepicker", "id"));
            timepicker = (TimePicker) findViewById(GlobalInfo.getResourceId("timepicker", "id"));
            picker_positiveButton = (Button) findViewById(GlobalInfo.getResourceId("picker_positiveButton", "id"));
            picker_negativeButton = (Button) findViewById(GlobalInfo.getResourceId("picker_negativeButton", "id"));
            picker_positiveButton.setText(GlobalInfo.getResourceId("define", "string"));
            picker_negativeButton.setText(GlobalInfo.getResourceId("cancel", "string"));

            LinearLayout picker_layout = (LinearLayout) findViewById(GlobalInfo.getResourceId("picker_layout", "id"));
            // Minimum width is the screen width minus a seventh of it, as in the other dialogs.
            picker_layout.setMinimumWidth(width - width / 7);

            // 屏蔽手动输入日期时间控件
            setDisabledTextViews(datepicker);
            setDisabledTextViews(timepicker);
        }

        /***
         * 使EditText失去焦点并且屏蔽键盘输入。
         * 
         * @param parent
         */
        private void setDisabledTextViews(ViewGroup parent) {
            // Walks the picker's view tree recursively. EditTexts lose focus and click handling,
            // and views that are not TextViews but are ViewGroups are descended into.
            int n = parent.getChildCount();
            for (int x = 0; x < n; x++) {
                View v = parent.getChildAt(x);
                if (v instanceof EditText) {
                    v.setFocusable(false);
                    v.setClickable(false);
                    v.setFocusableInTouchMode(false);
                    ((EditText) v).endBatchEdit();
                }

                // EditText extends TextView, so this branch disables EditTexts too. A TextView's
                // children are never visited.
                if (v instanceof TextView) {
                    v.setEnabled(false);
                } else if (v instanceof ViewGroup) {
                    setDisabledTextViews((ViewGroup) v);
                }
            }
        }

        private void display() {
            // setDefault must run before the pickers are initialised, because it fills the fields
            // they start from and decides isFullDate.
            setDefault();
            if (!isFullDate) {
                timepicker.setVisibility(View.GONE);
            }
            picker_positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The date and time are read again on confirm because the change listeners may
                    // not fire for the last edit before the click.
                    year = datepicker.getYear();
                    // DatePicker months run 0 to 11, so adding 1 gives the calendar month: 0
                    // becomes 1, 11 becomes 12.
                    month = datepicker.getMonth() + 1;
                    day = datepicker.getDayOfMonth();
                    // In date-only mode the hour and minute from setDefault still go into the
                    // string passed to the formatter.
                    if (isFullDate) {
                        hour = timepicker.getCurrentHour();
                        minute = timepicker.getCurrentMinute();
                    }
                    setDateString();
                    dateEditText.setText(dateString);
                    cancel();
                }
            });
            picker_negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancel();
                }
            });

            // init takes the 0-based month, hence month - 1. The listener stores it back 1-based.
            datepicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Qualified because the parameter year shadows the field. The month and day
                    // parameters have other names, so they need no qualifier.
                    DateTimePicker.this.year = year;
                    month = monthOfYear + 1;
                    day = dayOfMonth;
                    setDateString();
                }
            });

            if (isFullDate) {
                // 24-hour mode keeps hour in 0 to 23, the same form the date string uses.
                timepicker.setIs24HourView(true);
                timepicker.setCurrentHour(hour);
                timepicker.setCurrentMinute(minute);
                timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                    public void onTimeChanged(TimePicker view, int hour, int minute) {
                        DateTimePicker.this.hour = hour;
                        DateTimePicker.this.minute = minute;
                        setDateString();
                    }
                });
            }
        }

        private void setDateString() {
            // Builds an unpadded string with seconds fixed at 00. For example, month 3, day 5,
            // hour 9 and minute 7 give "-3-5 9:7:00" after the year.
            String date = new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append(day)
                    .append(" ").append(hour).append(":").append(minute).append(":00").toString();
            // DateUtils reformats it to dateType, and the result is shown as the header message.
            dateString = DateUtils.formatDateString(date, dateType);

            picker_message.setText(dateString);
        }

        private void setDefault() {
            // An empty field starts at the current time. Otherwise its text is parsed back with
            // DateUtils.transString2Date.
            String defaultDateString = dateEditText.getText().toString();
            Date defaultDate = TextUtils.isEmpty(defaultDateString) ? new Date() : DateUtils
                    .transString2Date(defaultDateString);
            // java.util.Date counts years from 1900 and months from 0, hence the offsets. For
            // example, getMonth() of 11 becomes month 12.
            year = defaultDate.getYear() + 1900;
            month = defaultDate.getMonth() + 1;
            day = defaultDate.getDate();
            hour = defaultDate.getHours();
            minute = defaultDate.getMinutes();

            // indexOf returns -1 when "HH" is absent, so a pattern with only lowercase "hh" also
            // counts as date-only.
            if (dateType.indexOf("HH") <= -1) {
                isFullDate = false;
            }
            setDateString();
        }
    }
}
