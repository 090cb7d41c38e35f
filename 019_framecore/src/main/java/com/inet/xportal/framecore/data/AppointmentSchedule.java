/*
 * Holds an appointment schedule as two int arrays plus a display string, and bases equality and
 * hashing on the display string alone.
 */
package com.inet.xportal.framecore.data;

import java.util.Objects;

public class AppointmentSchedule{

    private int[] schedule;
    
    /**
     * 星期幾/幾月
     */
    private int[] dayofweek;
    
    /**
     * 星期幾/幾月 顯示
     */
    private String dayofweekDisplay;

    public int[] getSchedule() {
        return schedule;
    }

    public void setSchedule(int[] schedule) {
        this.schedule = schedule;
    }

    public int[] getDayofweek() {
        return dayofweek;
    }

    public void setDayofweek(int[] dayofweek) {
        this.dayofweek = dayofweek;
    }

    public String getDayofweekDisplay() {
        return dayofweekDisplay;
    }

    public void setDayofweekDisplay(String dayofweekDisplay) {
        this.dayofweekDisplay = dayofweekDisplay;
    }


    @Override
    public boolean equals(Object obj) {
        // Two schedules with the same dayofweekDisplay are equal even when their schedule and
        // dayofweek arrays differ; two null display strings also count as equal through
        // Objects.equals.
        if(obj!=null && obj instanceof AppointmentSchedule){
            return Objects.equals(dayofweekDisplay, ((AppointmentSchedule)obj).dayofweekDisplay);
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only dayofweekDisplay, matching equals; a null display hashes to 0.
        return Objects.hashCode(dayofweekDisplay);
    }

}
