package unnamed;

import java.util.TimeZone;
import java.util.Calendar;
import java.util.Date;

public final class FixedTimeZone
        extends TimeZone
{

    
    private String zoneId;
    
    private boolean daylight;
    
    /** This time zone's raw GMT offset. */
    private int rawOffset;
    
    
    /**
     * Creates an instance of a timezone.
     * 
     * @param id
     * @param offset
     * @param hasDaylight
     */
    public FixedTimeZone(final String id, final int offset, 
        final boolean hasDaylight)
    {
        this.zoneId = id;
        this.rawOffset = offset;
        this.daylight = hasDaylight;
    }
    
    /**
     * Returns the Time Zone ID (identifier).
     */
    public final String getID()
    {
        return this.zoneId;
    }
    

    /**
     * <p>Returns an offset within the time zone represented by this 
     * time zone. Daylight saving time, if used, is assumed to apply
     * from month 3 through month 9 (zero-based month numbers).</p>
     */
    public final int getOffset(final int era, final int year, final int month,
            final int day, final int dayOfWeek, final int millis)
    {
        int offset = getRawOffset();
        
        if (useDaylightTime())
        {                // before start
            if ((month < 3)
                    // after end
                    || (month > 9))
            {
                return offset;
            }
            // adjust
            offset += 60 * 60 * 1000; // one hour
        }
        return offset;
    }
    
    /**
     * Determines whether this time zone uses daylight savings time.
     */
    public final boolean useDaylightTime()
    {
        return daylight;
    }

    /**
     * Returns the amount of time in milliseconds that the time zone is
     * <em>regularly</em> shifted from GMT.
     */
    public final int getRawOffset()
    {
       return rawOffset;
    }
    

    /**
     * Sets the raw GMT offset.
     */
    public final void setRawOffset(final int offset)
    {
        this.rawOffset = offset;
    }

    /**
     * Tells whether the date falls in this zone's daylight saving time, by the same month rule
     * as getOffset, taken in the zone's standard time.
     */
    public final boolean inDaylightTime(final Date date)
    {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(new Date(date.getTime() + getRawOffset()));
        return getOffset(1, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK), 0) != getRawOffset();
    }

}
