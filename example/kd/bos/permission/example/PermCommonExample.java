/*
 * Example of the library's use: sets the host's names and request contexts, then runs each offer.
 * Run it with "mvn -q test-compile exec:java".
 */
package kd.bos.permission.example;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.control.FilterGrid;
import kd.bos.permission.common.factory.PermCommonServiceFactory;
import kd.bos.permission.common.service.PermCommonService;
import kd.bos.permission.common.util.PermReentrantLockUtil;

/**
 * Sets the "clusterName" and "appName" properties that Instance returns, resolves the service and
 * calls its hooks, then tries the per-key lock from two accounts.
 */
public class PermCommonExample {

    public static void main(String[] args) throws Exception {
        System.setProperty("clusterName", "demo");
        System.setProperty("appName", "perm");

        PermCommonService service = PermCommonServiceFactory.getService(PermCommonService.class);
        System.out.println("by class: " + service.getClass().getName());
        // == compares identity, so true means the class lookup and the "PermCommonService" name
        // lookup gave one shared object.
        System.out.println("by name is the same: " + (service == PermCommonServiceFactory.getService("PermCommonService")));
        // PermCommonServiceImpl overrides no hook, so this and the next calls run the interface's
        // defaults.
        System.out.println("entry permission items: " + service.getUserAppEntPermItemStrSet(1L, false));
        FilterCondition fc = new FilterCondition();
        System.out.println("hand-over condition unchanged: " + (fc == service.replaceUserHandOver(1L, fc, true)));
        service.addCustomCompareType(new FilterGrid(), new GetFilterFieldsParameter());
        System.out.println("custom compare types: none added");
        // The exception for an unregistered name is caught so that the lock part below still runs.
        try {
            PermCommonServiceFactory.getService("UnknownService");
        } catch (RuntimeException e) {
            System.out.println("unregistered: " + e.getMessage());
        }

        // The lock is scoped by the current thread's RequestContext, so it is set before locking.
        RequestContext.set(new RequestContext("acct1"));
        PermReentrantLockUtil.lock("role");
        // Same account on another thread: the held key is expected to block it, so false is
        // printed after the 100 ms wait.
        System.out.println("acct1 holds role; acct1 on another thread: " + tryLockOnOtherThread("acct1"));
        // Another account gets a separate lock for the same key, so true is expected.
        System.out.println("acct2 on another thread: " + tryLockOnOtherThread("acct2"));
        // Unlock runs on the main thread, which owns the hold; the tests expect an unlock from
        // another thread to return false.
        System.out.println("unlock: " + PermReentrantLockUtil.unlock("role"));
    }

    /**
     * Runs one tryLock as accountId on a new thread and waits for the answer; any lock taken is
     * released there, so the key is free afterwards.
     */
    private static boolean tryLockOnOtherThread(String accountId) throws Exception {
        FutureTask<Boolean> task = new FutureTask<>(() -> {
            // The new thread starts with no RequestContext, since it is thread-local.
            RequestContext.set(new RequestContext(accountId));
            boolean locked = PermReentrantLockUtil.tryLock("role", 100, TimeUnit.MILLISECONDS);
            if (locked) {
                PermReentrantLockUtil.unlock("role");
            }
            return locked;
        });
        new Thread(task).start();
        // get blocks until the thread finishes and rethrows its failure wrapped in
        // ExecutionException.
        return task.get();
    }
}
