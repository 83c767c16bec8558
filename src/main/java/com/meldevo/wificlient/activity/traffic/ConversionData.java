/*
 * Turns a millisecond timestamp into display text. Future times and times a year or more old show
 * as yyyy-MM-dd, and times at least 30 days old show as MM-dd. Anything newer fills a localized
 * "ago" string resource with a count of seconds, minutes, hours, days or weeks. String resources
 * come from the activity passed in, which is also kept in the context field.
 */
package com.meldevo.wificlient.activity.traffic;

import android.app.Activity;
import android.content.Context;

import com.meldevo.owificlient.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConversionData {
    /**
     * Milliseconds in one day, 86,400,000.
     */
    private static final long DAY = 1000*60*60*24;
    Context context ;
    public String fomartDate(long date,  Activity activity){
        context  = activity;
        String dateStr = "";
        long now = System.currentTimeMillis();
        // The future case is tested first, so a negative distance never reaches the relative
        // branches.
        long distance_time = now -date;
        if (date>now){
            dateStr = simpleDateFormatYear.format(date);
        }else if (distance_time < 60000L){
            String justStr = context.getString(R.string.just);
            // Whole seconds by integer division, e.g. 45,500 ms gives 45.
            dateStr  =String.format(Locale.getDefault(),justStr,distance_time/1000);
        }else if (distance_time < 3600000L){
            String minutesStr = context.getString(R.string.minute_ago);
            dateStr  =String.format(Locale.getDefault(),minutesStr,distance_time/(1000*60));
        }else if (distance_time < DAY ){
            String hourStr = context.getString(R.string.hour_ago);
            dateStr  =String.format(Locale.getDefault(),hourStr,distance_time/(1000*60*60));
        }else if (distance_time < 604800000L){
            String dayStr = context.getString(R.string.day_ago);
            // The limit 604,800,000 ms is seven days; 3 days 5 hours gives 3.
            dateStr  =String.format(Locale.getDefault(),dayStr,distance_time/DAY);
        } else if (distance_time< 2592000000L){
            String weekStr = context.getString(R.string.week_ago);
            // The limit 2,592,000,000 ms is 30 days; integer division makes 29 days give 4 weeks.
            dateStr  =String.format(Locale.getDefault(),weekStr,distance_time/(1000*60*60*24*7));
        } else if (distance_time< 31536000000L){
            // The limit 31,536,000,000 ms is 365 days.
            dateStr = simpleDateFormatMonth.format(date);
        } else {
            dateStr = simpleDateFormatYear.format(date);
        }
        return dateStr;
    }


    /**
     * Instance initializers run at construction, so these formatters exist before fomartDate is
     * called, even though they are declared after it.
     */
    private SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MM-dd", Locale.getDefault());


}
