package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorio.food.R;

import app.model.AlarmRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows meal records with their time and the gap since the record before them in list order.
 */
public class RegisterAdapter extends BaseAdapter {

    // Variables
    private ArrayList<AlarmRecord> registers;
    private Context context;

    // Call adapter constructor and set the all variables
    public RegisterAdapter(Context context, ArrayList<AlarmRecord> registers) {
        this.context = context;
        this.registers = new ArrayList<AlarmRecord>(registers);
    }

    // Return items size
    @Override
    public int getCount() {
        return registers.size();
    }

    // Return item id
    @Override
    public long getItemId(int i) {
        // Uses the record's own id as the row ID, not its position.
        return registers.get(i).getId();
    }

    // Return item
    @Override
    public AlarmRecord getItem(int i) {
        return registers.get(i);
    }

    // Configures the items of the list
    @Override
    public View getView(int i, View itemView, ViewGroup viewGroup) {

        // Get the item of the list in specific position
        AlarmRecord itemBefore;
        AlarmRecord item = registers.get(i);

        // Set before item
        if (i == 0) itemBefore = null;
        else itemBefore = registers.get(i - 1);

        // Set the view
        if (itemView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflates only when no recycled view is passed in. Recycled rows are rebound below.
            itemView = layoutInflater.inflate(R.layout.adapter_line_register, null, false);
        }

        // Format register number
        String registerNumber = String.valueOf((i + 1));

        // Set view and data
        TextView tvPosition             = itemView.findViewById(R.id.tv_adapter_line_register_number);
        TextView tvRegister             = itemView.findViewById(R.id.tv_adapter_line_register_time);
        TextView tvTimeElapsed          = itemView.findViewById(R.id.tv_adapter_line_register_time_elapsed);
        tvPosition.setText(registerNumber);
        tvRegister.setText(formatTime(item.getStartedTime()));
        // The first row has no earlier record, so it shows the unavailable text instead of an
        // elapsed time.
        tvTimeElapsed.setText((itemBefore == null) ? context.getString(R.string.s_unavailable) : formatElapsed(item.getStarted(), itemBefore.getStarted()));

        return itemView;
    }

    // Format the store time to show on screen
    public String formatTime(long time) {

        // Declare the variables
        String hour;
        String minute;
        GregorianCalendar calendar = new GregorianCalendar();

        // Set the calendar
        calendar.setTimeInMillis(time);
        // Pads to two digits in the device's default time zone, e.g. 9:05 shows as "09h : 05m".
        hour = (calendar.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : "" + calendar.get(Calendar.HOUR_OF_DAY);
        minute = (calendar.get(Calendar.MINUTE) < 10) ? "0" + calendar.get(Calendar.MINUTE) : "" + calendar.get(Calendar.MINUTE);

        // Return format time
        return context.getString(R.string.s_time_of_the_meal) + " " + hour + "h : " + minute + "m";
    }


    // Format elapsed time between two registers
    public String formatElapsed(String timeNow, String timeBefore) {

        // Declare the variables
        int timeHour;
        int timeMin;
        String date1;
        String date2;
        String time1;
        String time2;
        long diff;
        long diffMinutes;

        // Get date and time
        date1 = timeNow.split(" ")[0];
        // Both values must hold a year-month-day date and an hour:minute time separated by a
        // space. A missing part throws, and anything after the minutes is ignored.
        date2 = timeBefore.split(" ")[0];
        time1 = timeNow.split(" ")[1];
        time2 = timeBefore.split(" ")[1];

        // Create calendar with the current register time
        GregorianCalendar calendar1 = new GregorianCalendar();
        // Cleared first, so seconds and milliseconds are zero in both calendars and whole minutes
        // are compared.
        calendar1.clear();
        calendar1.set(Calendar.YEAR, Integer.parseInt(date1.split("-")[0]));
        // The string month is 1-based and Calendar months are 0-based, hence the minus one.
        calendar1.set(Calendar.MONTH, Integer.parseInt(date1.split("-")[1]) - 1);
        calendar1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date1.split("-")[2]));
        calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time1.split(":")[0].trim()));
        calendar1.set(Calendar.MINUTE, Integer.parseInt(time1.split(":")[1].trim()));

        // Create calendar with the previous register time
        GregorianCalendar calendar2 = new GregorianCalendar();
        calendar2.clear();
        calendar2.set(Calendar.YEAR, Integer.parseInt(date2.split("-")[0]));
        calendar2.set(Calendar.MONTH, Integer.parseInt(date2.split("-")[1]) - 1);
        calendar2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date2.split("-")[2]));
        calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time2.split(":")[0].trim()));
        calendar2.set(Calendar.MINUTE, Integer.parseInt(time2.split(":")[1].trim()));

        // Get the interval of time
        diff = (calendar1.getTimeInMillis() - calendar2.getTimeInMillis()) / 1000;
        // Example: from 10:30 to 13:45 gives 11700 s, which is 195 min and shows as "03h : 15m".
        // Whole days are dropped by % 24, so a 25-hour gap shows as 01h.
        diffMinutes = diff / 60;
        timeMin = (int) diffMinutes % 60;
        timeHour = (int) (diffMinutes / 60) % 24;
        String hour = (timeHour < 10) ? "0" + timeHour : "" + timeHour;
        String min = (timeMin < 10) ? "0" + timeMin : "" + timeMin;

        // Returns the elapsed time since last meal
        return context.getString(R.string.s_time_flowed_last_meal) + " " + hour + "h : " + min + "m";
    }

}
