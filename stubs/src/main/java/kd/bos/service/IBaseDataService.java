// Stand-in for the platform interface kd.bos.service.IBaseDataService: only the members this project calls.
package kd.bos.service;

import kd.bos.orm.query.QFilter;

public interface IBaseDataService {
    /** No base-data control in the stand-in: the filter lets every stored base data through. */
    default QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return QFilter.isNotNull("id");
    }
}
