package kd.swc.hcdm.business;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 描述：批量生成主键服务
 */
public class SalaryStandardCreatePkService {

    private static final AtomicLong LAST_TIME = new AtomicLong();

    private MainEntityType mainType;
    private ORM orm;

    public SalaryStandardCreatePkService() {
    }

    /**
     * Only this constructor sets the ORM and the entity type. Calling the generators after the
     * no-argument constructor fails on null fields.
     */
    public SalaryStandardCreatePkService(String entryName) {
        this.orm = ORM.create();
        this.mainType = EntityMetadataCache.getDataEntityType(entryName);
    }

    /**
     * 批量生成指定数目的主键
     * @param count
     * @return
     */
    public long[] genPk(int count) {
       return this.orm.genLongIds(this.mainType, count);
    }

    /**
     * 批量生成指定分录指定数目的主键
     * @param count
     * @return
     */
    public long[] genEntPk(int count, String entKey) {
        // The entry key must name an entity of the main type; otherwise the lookup gives null
        // before generation.
        EntityType entType = this.mainType.getAllEntities().get(entKey);
        return this.orm.genLongIds(entType, count);
    }

    /**
     * 利用系统时间生成批量主键
     * @param count
     * @return
     */
    public long[] genEntPkByTime(int count) {
        // Each id is the millisecond time with the loop index appended as text, e.g. time
        // 1700000000000 and i 12 give 170000000000012. Each call takes a time later than the
        // previous call's in this JVM, so calls in the same millisecond do not share ids. Once count
        // reaches 10, id 1 (time+"1") and id 10 (time+"10") come from different digit lengths, and
        // with enough digits Long.parseLong overflows and throws NumberFormatException.
        long[] pkIds = new long[count];
        String curTime = String.valueOf(LAST_TIME.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
        for (int i = 0; i < count; i++) {
            String idStr = curTime + i;
            pkIds[i] = Long.parseLong(idStr);
        }
        return pkIds;
    }
}
