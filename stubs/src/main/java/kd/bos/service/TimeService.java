// Stand-in for the platform class kd.bos.service.TimeService: only the members this project calls.
package kd.bos.service;

import java.util.Date;

public class TimeService {
    public Date now() {
        return new Date();
    }
}
