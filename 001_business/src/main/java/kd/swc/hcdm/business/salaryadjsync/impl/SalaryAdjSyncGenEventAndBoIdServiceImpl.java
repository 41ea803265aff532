/*
 * Generates salary-adjustment sync records for one salary-adjustment event, optionally limited to
 * given record business ids. The event is identified either by a Long id or by any other value
 * turned into an event code. doInitEvent loads the event from hcdm_salaryadjevent, and
 * salaryAdjRecordVidSet reads the record version ids linked to it through SQL over the event
 * relation tables. newInstance derives the business id filter from a list of record entities.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 根据定调薪事件和定调薪记录业务ID生成定调薪同步记录
 */
public class SalaryAdjSyncGenEventAndBoIdServiceImpl extends BaseSalaryAdjSyncGenServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncGenEventAndBoIdServiceImpl.class);

    /**
     * 定调薪记录业务ID集合，可以为空
     */
    private final List<Long> adjSalaryRecBoIds;

    /**
     * @param event            定调薪事件:<br>
     *                         1. 如果是Long类型，则作为ID（定调薪事件ID）进行查询<br>
     *                         2. 否则转为字符串作为定调薪事件编码进行查询
     * @param adjSalaryRecBoIds 定调薪记录业务ID集合,可以为空
     */
    public SalaryAdjSyncGenEventAndBoIdServiceImpl(Object event, List<Long> adjSalaryRecBoIds) {
        // A non-Long event, such as an Integer id, takes the code branch; a null event becomes the
        // code "null".
        if (event instanceof Long) {
            this.event = new SalaryAdjEvent((Long) event);
        } else {
            this.event = new SalaryAdjEvent(String.valueOf(event));
        }
        // null becomes an empty list, so the later size, isEmpty and forEach calls work and no
        // boid filter is applied.
        this.adjSalaryRecBoIds = adjSalaryRecBoIds == null ? Lists.newArrayList() : adjSalaryRecBoIds;
    }

    public static SalaryAdjSyncGenEventAndBoIdServiceImpl newInstance(Object event, List<DynamicObject> adjSalaryRecs,
                                                                      List<DynamicObject> relPersonDys) {
        // A null or empty record list gives a service with no boid filter.
        if (CollectionUtils.isEmpty(adjSalaryRecs)) {
            return new SalaryAdjSyncGenEventAndBoIdServiceImpl(event, null);
        }
        // Each record's boid is collected into a set, so records sharing a boid contribute one id.
        Set<Long> recBoIds = Sets.newHashSetWithExpectedSize(adjSalaryRecs.size());
        ArrayList<DynamicObject> copyList = Lists.newArrayList(adjSalaryRecs);
        // 去掉ID=boid的数据
        Iterator<DynamicObject> iterator = copyList.iterator();
        while (iterator.hasNext()) {
            DynamicObject next = iterator.next();
            long boId = next.getLong("boid");
            recBoIds.add(boId);
            if (next.getLong("id") == boId) {
                iterator.remove();
            }
        }

        return new SalaryAdjSyncGenEventAndBoIdServiceImpl(event, Lists.newArrayList(recBoIds));
    }

    @Override
    protected void doInitEvent() {
        LOGGER.info("Trace By Devon: SalaryAdjSyncGenEventAndBoIdServiceImpl.doInitEvent start");
        QFilter filter;
        // An event id of 0 means none was given, so the lookup falls back to the event code.
        if (this.event.getEventId() != 0L) {
            filter = new QFilter("id", "=", this.event.getEventId());
        } else {
            filter = new QFilter("event", "=", this.event.getEventKey());
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_salaryadjevent");
        DynamicObject eventEntity = serviceHelper.queryOne("id,event,eventtype,eventdate,comment,eventstatus", new QFilter[] {filter});
        // When no event row matches, the event is left uninitialized and initEventExtend is
        // skipped; only a log entry marks this.
        if (eventEntity == null) {
            LOGGER.info("Trace By Devon: SalaryAdjSyncGenEventAndBoIdServiceImpl.doInitEvent eventEntity is null");
            return;
        }
        this.event.init(eventEntity);
        this.initEventExtend();
        LOGGER.info("Trace By Devon: SalaryAdjSyncGenEventAndBoIdServiceImpl.doInitEvent initEventExtend complete");
    }

    @Override
    protected Set<Long> salaryAdjRecordVidSet() {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.fvid from t_hcdm_eventrelhis a join t_hcdm_busieventrel b ON a.fbusieventid = b.fid where b.feventid = ?")
                .append(" and b.fsourceentity = 'hcdm_salaryadjrecord'");
        // Without boids, the query returns every version linked to the event.
        if (!CollectionUtils.isEmpty(this.adjSalaryRecBoIds)) {
            // A literal 0 opens the list so that each boid can append ",?"; boids [5, 7] give "in
            // (0,?,?)".
            sql.append(" and b.fboid in (0");
            this.adjSalaryRecBoIds.forEach(ele -> sql.append(",?"));
            sql.append(')');
        }
        List<Object> paramList = Lists.newArrayListWithExpectedSize(1 + this.adjSalaryRecBoIds.size());
        // The event id binds the first placeholder and the boids follow in list order, matching
        // the placeholders appended above.
        paramList.add(this.event.getLong("id"));
        paramList.addAll(this.adjSalaryRecBoIds);
        // This is only a capacity hint: 2000 when unfiltered, otherwise twice the boid count.
        Set<Long> vidList = Sets.newHashSetWithExpectedSize(this.adjSalaryRecBoIds.isEmpty() ? 2000 : this.adjSalaryRecBoIds.size() * 2);
        // try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataSet = HCDMDbHelper.queryDataSet(sql.toString(), paramList.toArray())) {
            while (dataSet.hasNext()) {
                vidList.add(dataSet.next().getLong("fvid"));
            }
        }
        LOGGER.info("Trace By Devon: SalaryAdjSyncGenEventAndBoIdServiceImpl.salaryAdjRecordVidSet vid size is {}", vidList.size());
        return vidList;
    }
}
