package edu.cmu.palaver;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

public class TimeStamped
{
	
	/**
	 * Creation time is used whenever setTimeStamp is never called or fails.
	 */
	Date timeStamp = new Date(); // Has a default if not explicitly set.
        
	public void setTimeStamp(String ts)
	{
		// Expects the form "2020-01-31 13:05:09.5", whose digits after the point are a fraction
		// of a second; a null or mismatched string is ignored.
		try
		{
			timeStamp = new Date(Timestamp.valueOf(ts).getTime());
		}
		catch (Exception ex)
		{
			// Unparseable time stamp: keep the previous value.
		}
	}
	
	@Override
	public String toString()
	{
		return timeStamp.toString();
	}
	
	public String getDateTimeString()
	{
            // Is it "today"?
            Date today = new Date();
            String dString = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(timeStamp);
            // Packs day, month and year into one number, e.g. 31 + 0*100 + 120*10000, so that
            // dates can be compared; this takes the local time zone into account.
            if ((  timeStamp.getDate() + timeStamp.getMonth()*100 + timeStamp.getYear()*10000 )  != (  today.getDate() + today.getMonth()*100 + today.getYear()*10000 ) )
            {
		// Add date if not conveyed by the above scheme.
                dString += " on " + DateFormat.getDateInstance(DateFormat.SHORT).format(timeStamp);
            }
            else
            {
                dString += " today";
            }
            return dString;
	}
}
