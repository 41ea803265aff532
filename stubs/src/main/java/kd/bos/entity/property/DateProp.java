// Stand-in for the platform class kd.bos.entity.property.DateProp: only the members this project calls.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/** A date field. */
public class DateProp extends DateTimeProp {
    @Override
    public DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
