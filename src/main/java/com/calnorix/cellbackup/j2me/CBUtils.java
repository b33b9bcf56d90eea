package com.calnorix.cellbackup.j2me;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import unnamed.AppState;
import unnamed.Log;

/**
 * Static utilities class. Holds date calculation helpers.
 *
 */
public final class CBUtils implements AppComponent {

    
    /**
    * Calculates the next autosync time for a recurrence anchored at the
    * given start time.
    *
    * @param startTime The start time to anchor before.
    * @return The next autosync time for the given start time, or 0 if
    *   autosync is disabled.
    */
   public static long nextSyncTime(long startTime) {
       if (!AppState.isAutoSyncEnabled()) {
           return 0;
       }
       
       int recur= AppState.getSyncRecurrence();
       long nextRun= startTime;
       long now= System.currentTimeMillis();
       
       // Steps forward in whole periods from startTime until the result is strictly after now; a
       // future startTime is returned as is. Example: daily, start yesterday 10:00, now 09:00
       // gives today 10:00.
       switch (recur) {
           case 1: // daily
               while (nextRun <= now) {
                   nextRun+= (86400000l);
               }   
               break;
               
           case 2: // weekly
               while (nextRun <= now) {
                   nextRun+= (604800000l);
               }   
               break;
               
           case 3: // monthly
               Calendar cal= Calendar.getInstance();
               while (nextRun <= now) {
                   cal.setTime(new Date(nextRun));
                   if (cal.get(Calendar.MONTH) == Calendar.DECEMBER) {
                       cal.set(Calendar.MONTH, Calendar.JANUARY);
                       cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
                   } else {
                       cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
                   }
                   nextRun= cal.getTime().getTime();
               }
               break;
               
           // Any other recurrence returns startTime unchanged, even if it is already past.
           default:
               Log.log(3, "CBUtils.gNAST: Invalid sync recurrence: "+recur);
               break;
       }
       
       return nextRun;
   }
   

   /**
    * Calculates the absolute next occurrence of the given day of week at the 
    * given time of day. <code>null</code> can be provided to use the phone's
    * timezone from <code>java.util.Calendar</code>.
    * 
    * @param day The day of week (<code>java.util.Calendar.MONDAY</code>...)
    * @param timeOfDay The time of day, as milliseconds *since the start of 
    *   day*.
    * @param tz The timezone, or <code>null</code> to use the phone's TZ from 
    *   <code>java.util.Calendar</code>.
    * @return The absolute time for the next occurrence of the given week day
    *   at the given time of day.
    */
   public static long nextWeekdayTime(int day, long timeOfDay, TimeZone tz) {
       long nextWkBkupTime= 0l;
       Calendar cal= Calendar.getInstance();
       cal.setTime(new Date());
       
       if (null !=tz) {
           cal.setTimeZone(tz);
       }
       
       // Next weekly backup defaults to that midnight 
       cal.set(Calendar.HOUR_OF_DAY, 0);
       cal.set(Calendar.MINUTE, 0);
       cal.set(Calendar.SECOND, 0);
       cal.set(Calendar.MILLISECOND, 0);
       
       nextWkBkupTime= cal.getTime().getTime();
       
       // adjust relative to current weekday
       int currentDay= cal.get(Calendar.DAY_OF_WEEK);
       // This may be negative. For MONDAY (2) on a WEDNESDAY (4) it is -2 days, which lands in the
       // past and is pushed a week below.
       int interval= (day - currentDay);
       // Days are added as fixed 24-hour spans, not calendar days.
       nextWkBkupTime+= interval*86400000l;
       
       // finally, based on the user's backup time setting.
       nextWkBkupTime+= timeOfDay;
       
       // if the next backup time (rounded down to the minute) is not in the
       // future, push it out 1 week...
       long nextRoundedToMin= 60000*(nextWkBkupTime/60000);
       if (nextRoundedToMin <= System.currentTimeMillis()) {
           nextWkBkupTime+= 604800000l; // 1 week
       }
       
       return nextWkBkupTime;
   }
   
   
   /**
    * Calculates the millis *within* a day at the given time. Use this method,
    * for example, to calculate the offset in a day for say, 9:00pm.
    * 
    * @param millis the base timestamp.
    * @param tz The timezone, or <code>null</code> to use the phone's TZ from 
    *   <code>java.util.Calendar</code>.
    * @return The offset in millis into the day at the given time.
    */
   public static long timeOfDayMillis(long millis, TimeZone tz) {
       Calendar cal= Calendar.getInstance();
       
       if (null !=tz) {
           cal.setTimeZone(tz);
       }
       
       cal.setTime(new Date(millis));
       
       long returnValue= 0l;
       
       // Seconds and milliseconds are dropped; for example, 21:05:30 gives 21*3600000 + 5*60000 =
       // 75900000.
       returnValue= (cal.get(Calendar.HOUR_OF_DAY) * 3600000l) +
               (cal.get(Calendar.MINUTE) * 60000l);
       
       return returnValue;
   }
}
