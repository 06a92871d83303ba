/*
 * Keeps a pool of in-process reentrant locks. Each caller key is combined with the cluster name
 * and, when a request context exists, the account id, so equal keys from different accounts do not
 * block each other. Callers pair lock or tryLock with unlock on the same thread. A daemon thread
 * drops locks that are neither held nor awaited every ten minutes. A lookup also runs that sweep
 * once the pool grows past its size cap.
 */
package kd.bos.permission.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.common.constant.PermCommonConst;
import kd.bos.util.StringUtils;

public class PermReentrantLockUtil {

    private static final Log logger = LogFactory.getLog(PermReentrantLockUtil.class);

    private static final ConcurrentHashMap<String, ReentrantLock> LOCK_POOL = new ConcurrentHashMap<>(128);

    private static final int MAX_POOL_SIZE = 100_000;

    private static final ScheduledExecutorService CLEANER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "PermLockCleaner");
        t.setDaemon(true);
        return t;
    });

    static {
        // The first sweep runs ten minutes after class loading and then every ten minutes. The
        // daemon thread does not keep the JVM alive.
        CLEANER.scheduleAtFixedRate(PermReentrantLockUtil::cleanUpIdleLocks, 10, 10, TimeUnit.MINUTES);
    }

    public static void lock(String key) {
        if (StringUtils.isEmpty(key)) {
            // An empty key takes no lock, and unlock returns false for the same key.
            return;
        }
        ReentrantLock lock = getLockInstance(key);
        lock.lock();
        // A sweep may drop the lock between lookup and locking; the pooled lock is then taken.
        while (lock != getLockInstance(key)) {
            lock.unlock();
            lock = getLockInstance(key);
            lock.lock();
        }
    }

    /**
     * 尝试获取锁，支持超时
     *
     * @param key     锁的key
     * @param time    超时时间
     * @param unit    时间单位
     * @return true-获取到锁，false-未获取到
     */
    public static boolean tryLock(String key, long time, TimeUnit unit) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        try {
            ReentrantLock lock = getLockInstance(key);
            boolean locked = lock.tryLock(time, unit);
            while (locked && lock != getLockInstance(key)) {
                lock.unlock();
                lock = getLockInstance(key);
                locked = lock.tryLock(time, unit);
            }
            return locked;
        } catch (InterruptedException e) {
            logger.warn("PermReentrantLockUtil_tryLock 线程被中断, key: {}", key, e);
            // The interrupt flag is restored before the exception is rethrown, so callers further
            // up can still see it.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    public static boolean unlock(String key) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        ReentrantLock lock = getLockInstance(key);

        // Only the owning thread has a nonzero hold count. A call from another thread, or one made
        // after the lock was swept and recreated, returns false instead of throwing
        // IllegalMonitorStateException.
        if (lock.getHoldCount() > 0) {
            lock.unlock();
            return true;
        }
        return false;
    }

    private static ReentrantLock getLockInstance(String key) {
        // For example, key "role" in cluster "c1" with account "a1" becomes "role_c1.a1". Without
        // a request context it becomes "role_c1", shared across accounts.
        key += "_" + getAcctId();
        ReentrantLock lock = LOCK_POOL.computeIfAbsent(key, k -> new ReentrantLock());
        // The cap is checked after insertion, so the sweep runs on the lookup that pushes the pool
        // past 100000 entries.
        if (LOCK_POOL.size() > MAX_POOL_SIZE) {
            // defense for memory leak
            logger.warn("PermReentrantLockUtil LOCK_POOL容量超限, 当前大小: {}, 触发清理", LOCK_POOL.size());
            cleanUpIdleLocks();
        }
        return lock;
    }

    private static void cleanUpIdleLocks() {
        try {
            for (Map.Entry<String, ReentrantLock> entry : LOCK_POOL.entrySet()) {
                ReentrantLock lock = entry.getValue();
                // Only locks that are neither held nor awaited are removed. The two-argument
                // remove skips an entry whose lock was replaced in the meantime.
                if (!lock.isLocked() && !lock.hasQueuedThreads()) {
                    // Safe deletion with CAS
                    LOCK_POOL.remove(entry.getKey(), lock);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so a sweep error never stops the scheduled task
            // or breaks the lookup that triggered it.
            logger.warn("PermReentrantLockUtil_cleanUpIdleLocks 清理异常", e);
        }
    }

    private static String getAcctId() {
        StringBuilder sb = new StringBuilder(64);
        sb.append(Instance.getClusterName());
        if (null != RequestContext.get()) {
            sb.append('.').append(RequestContext.get().getAccountId());
        }
        String acctId = sb.toString();
        if (acctId == null || acctId.length() == 0) {
            throw new RuntimeException(ResManager.loadKDString("当前数据中心为空。", "CacheMrg_0", PermCommonConst.SYSTEM_TYPE_COMMON, new Object[0]));
        }
        return acctId;
    }
}
