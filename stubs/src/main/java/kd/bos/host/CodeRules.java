// Part of the stand-in host: numbering (code rules). Every entity has one rule: its number, a dash and a counter.
package kd.bos.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRules implements ICodeRuleService {
    private static final CodeRules INSTANCE = new CodeRules();
    private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

    public static CodeRules get() {
        return INSTANCE;
    }

    @Override
    public String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        long next = counters.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%06d", entityNumber, next);
    }

    public void reset() {
        counters.clear();
    }
}
