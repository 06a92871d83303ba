/*
 * Tests of the factory's lookup and of the hooks of the service that it resolves.
 */
package kd.bos.permission.common.factory;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.permission.common.service.PermCommonService;
import kd.bos.permission.service.PermCommonServiceImpl;

public class PermCommonServiceFactoryTest {

    @Test
    public void serviceByClassAndByNameIsOneImpl() {
        PermCommonService service = PermCommonServiceFactory.getService(PermCommonService.class);
        // The factory is expected to return PermCommonServiceImpl for the interface.
        assertTrue(service instanceof PermCommonServiceImpl);
        // assertSame, not assertEquals: both lookups must give one object.
        assertSame(service, PermCommonServiceFactory.getService("PermCommonService"));
    }

    @Test
    public void unregisteredServiceErrorNamesServiceAndApp() {
        // Set before the lookup so the message can be checked for this app name; the property
        // stays set for later tests in the same JVM.
        System.setProperty("appName", "testApp");
        // String.class has no registration, so the lookup is expected to throw; the message is
        // passed as assertion text so that a failure shows it.
        String message = assertThrows(RuntimeException.class, () -> PermCommonServiceFactory.getService(String.class)).getMessage();
        assertTrue(message, message.contains("String") && message.contains("testApp"));
    }

    @Test
    public void hooksKeepTheirDefaults() {
        PermCommonService service = PermCommonServiceFactory.getService(PermCommonService.class);
        // PermCommonServiceImpl overrides no hook, so these checks pin the interface defaults: an
        // empty set, the given condition back, and null passed through.
        assertTrue(service.getUserAppEntPermItemStrSet(1L, true).isEmpty());
        FilterCondition fc = new FilterCondition();
        assertSame(fc, service.replaceUserHandOver(1L, fc, false));
        assertNull(service.replaceUserHandOver(1L, null, true));
    }
}
