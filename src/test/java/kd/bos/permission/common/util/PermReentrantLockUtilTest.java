/*
 * Tests of the per-key locks: holding and re-entry, empty keys, account scoping, interruption and
 * the size-cap sweep.
 */
package kd.bos.permission.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;

public class PermReentrantLockUtilTest {

    @Before
    public void actAsAccount() {
        // Reset before each test because one test below empties clusterName, and system properties
        // persist across tests in one JVM.
        System.setProperty("clusterName", "test");
        RequestContext.set(new RequestContext("acct1"));
    }

    /**
     * Runs call on a new thread as accountId and waits for it; a separate thread is needed because
     * the owner can re-enter its own lock.
     */
    private static <T> T onOtherThread(String accountId, Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(() -> {
            RequestContext.set(new RequestContext(accountId));
            return call.call();
        });
        new Thread(task).start();
        return task.get();
    }

    private static boolean tryLockOnOtherThread(String key, String accountId) throws Exception {
        // A 50 ms wait, so a held key yields false instead of blocking the test.
        return onOtherThread(accountId, () -> PermReentrantLockUtil.tryLock(key, 50, TimeUnit.MILLISECONDS));
    }

    @Test
    public void heldKeyBlocksOthersAndOnlyOwnerUnlocks() throws Exception {
        PermReentrantLockUtil.lock("role");
        // Same account on another thread is blocked by the hold above.
        assertFalse(tryLockOnOtherThread("role", "acct1"));
        // The owner re-enters at once, giving two holds.
        assertTrue(PermReentrantLockUtil.tryLock("role", 0, TimeUnit.MILLISECONDS));
        // A non-owner's unlock is expected to return false rather than throw.
        assertFalse(onOtherThread("acct1", () -> PermReentrantLockUtil.unlock("role")));
        // Two holds need two unlocks; the third finds nothing held and returns false.
        assertTrue(PermReentrantLockUtil.unlock("role"));
        assertTrue(PermReentrantLockUtil.unlock("role"));
        assertFalse(PermReentrantLockUtil.unlock("role"));
    }

    @Test
    public void emptyKeyTakesNoLock() {
        // Null and empty keys are no-ops: lock returns normally, and tryLock and unlock report
        // false.
        PermReentrantLockUtil.lock("");
        PermReentrantLockUtil.lock(null);
        assertFalse(PermReentrantLockUtil.tryLock("", 0, TimeUnit.MILLISECONDS));
        assertFalse(PermReentrantLockUtil.tryLock(null, 0, TimeUnit.MILLISECONDS));
        assertFalse(PermReentrantLockUtil.unlock(""));
        assertFalse(PermReentrantLockUtil.unlock(null));
    }

    @Test
    public void keysAreScopedByAccountAndNeedADataCenter() throws Exception {
        PermReentrantLockUtil.lock("user");
        // acct2 gets its own lock for the key, so it succeeds while acct1 holds it.
        assertTrue(tryLockOnOtherThread("user", "acct2"));
        PermReentrantLockUtil.unlock("user");

        // With no cluster name and no context, lock is expected to throw with exactly this
        // message.
        System.setProperty("clusterName", "");
        RequestContext.set(null);
        RuntimeException e = assertThrows(RuntimeException.class, () -> PermReentrantLockUtil.lock("user"));
        assertEquals("当前数据中心为空。", e.getMessage());
    }

    @Test
    public void interruptedTryLockThrowsAndKeepsTheFlag() {
        // With the flag set, tryLock is expected to throw at once instead of waiting a second;
        // Thread.interrupted then checks and clears the flag so later tests are unaffected.
        Thread.currentThread().interrupt();
        assertThrows(RuntimeException.class, () -> PermReentrantLockUtil.tryLock("org", 1, TimeUnit.SECONDS));
        assertTrue(Thread.interrupted());
    }

    @Test
    public void sizeCapSweepKeepsHeldLock() throws Exception {
        PermReentrantLockUtil.lock("held");
        // Takes and releases 100,001 distinct keys through lock, then again through tryLock, while
        // held stays taken.
        for (int i = 0; i <= 100_000; i++) {
            PermReentrantLockUtil.lock("idle" + i);
            assertTrue(PermReentrantLockUtil.unlock("idle" + i));
        }
        for (int i = 0; i <= 100_000; i++) {
            assertTrue(PermReentrantLockUtil.tryLock("free" + i, 0, TimeUnit.MILLISECONDS));
            assertTrue(PermReentrantLockUtil.unlock("free" + i));
        }
        // After both loops, held must still block another thread of the same account, so its lock
        // was kept.
        assertFalse(tryLockOnOtherThread("held", "acct1"));
        PermReentrantLockUtil.unlock("held");
    }
}
