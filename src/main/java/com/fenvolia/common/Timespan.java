package com.fenvolia.common;

import java.util.Calendar;

/**
 * Time from one moment to another, both as calendar parts (years, months 0-11, days, hours 0-23,
 * minutes 0-59, seconds 0-59) and as cumulative totals in each unit (whole units, rounded down).
 * When the end is before the start every value is negative.
 */
public class Timespan {
    private long seconds;
    private long minutes;
    private long hours;
    private long days;
    private long months;
    private long years;
    private long secondsCumulative;
    private long minutesCumulative;
    private long hoursCumulative;
    private long daysCumulative;
    private long monthsCumulative;

    public Timespan(long fromMillis, long toMillis) {
        int sign = 1;
        if (toMillis < fromMillis) {
            sign = -1;
            long swap = fromMillis;
            fromMillis = toMillis;
            toMillis = swap;
        }
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(fromMillis);

        // Whole years and months are counted on the calendar, so they follow month lengths.
        int wholeYears = countWhole(from, toMillis, Calendar.YEAR, 0);
        int wholeMonths = countWhole(from, toMillis, Calendar.MONTH, wholeYears * 12);
        Calendar rest = (Calendar) from.clone();
        rest.add(Calendar.MONTH, wholeYears * 12 + wholeMonths);
        long restMillis = toMillis - rest.getTimeInMillis();

        long diff = toMillis - fromMillis;
        years = sign * wholeYears;
        months = sign * wholeMonths;
        days = sign * (restMillis / 86400000L);
        hours = sign * (restMillis / 3600000L % 24);
        minutes = sign * (restMillis / 60000L % 60);
        seconds = sign * (restMillis / 1000L % 60);
        secondsCumulative = sign * (diff / 1000L);
        minutesCumulative = sign * (diff / 60000L);
        hoursCumulative = sign * (diff / 3600000L);
        daysCumulative = sign * (diff / 86400000L);
        monthsCumulative = sign * (wholeYears * 12L + wholeMonths);
    }

    /**
     * Counts how many whole units fit from start (already moved by offsetMonths months) up to
     * toMillis.
     */
    private static int countWhole(Calendar start, long toMillis, int field, int offsetMonths) {
        int count = 0;
        while (true) {
            Calendar next = (Calendar) start.clone();
            next.add(Calendar.MONTH, offsetMonths);
            next.add(field, count + 1);
            if (next.getTimeInMillis() > toMillis)
                return count;
            count++;
        }
    }

    public String getSecondsString() {
        return Long.toString(seconds);
    }

    public String getSecondsCumulativeString() {
        return Long.toString(secondsCumulative);
    }

    public String getMinutesString() {
        return Long.toString(minutes);
    }

    public String getMinutesCumulativeString() {
        return Long.toString(minutesCumulative);
    }

    public String getHoursString() {
        return Long.toString(hours);
    }

    public String getHoursCumulativeString() {
        return Long.toString(hoursCumulative);
    }

    public String getDaysString() {
        return Long.toString(days);
    }

    public String getDaysCumulativeString() {
        return Long.toString(daysCumulative);
    }

    public String getMonthsString() {
        return Long.toString(months);
    }

    public String getMonthsCumulativeString() {
        return Long.toString(monthsCumulative);
    }

    public String getYearsString() {
        return Long.toString(years);
    }

    public String getYearsCumulativeString() {
        return Long.toString(years);
    }
}
