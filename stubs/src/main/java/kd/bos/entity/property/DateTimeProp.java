// Stand-in for the platform class kd.bos.entity.property.DateTimeProp: only the members this project calls.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/** A date-and-time field. */
public class DateTimeProp extends FieldProp {
    public DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
