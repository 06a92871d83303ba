/*
 * Resolves permission service implementations by name and creates them through TypesContainer. The
 * class-based lookup uses the class's simple name as the key into a static table that maps service
 * names to implementation class names. An unregistered name raises a localized error that names
 * the service and the current app.
 */
package kd.bos.permission.common.factory;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;
import kd.bos.permission.common.constant.PermCommonConst;

/**
 * 权限服务工厂类
 */
public class PermCommonServiceFactory {

    private static Map<String, String> serviceMap = new HashMap<>();

    private static final ThreadLocal<Map<String, Object>> serviceInstanceMap = new ThreadLocal<>();

    static {
        // This is the only registered entry. Its key equals the simple name of the
        // PermCommonService interface, which is how the class-based lookup reaches it.
        serviceMap.put("PermCommonService", "kd.bos.permission.service.PermCommonServiceImpl");
    }

    public static <T> T getService(Class<T> clazz) {
        // Any class whose simple name is not in the table ends in the unknown-service error.
        String key = clazz.getSimpleName();
        if (serviceInstanceMap.get() != null && serviceInstanceMap.get().containsKey(key)) {
            return (T) serviceInstanceMap.get().get(key);
        }
        return (T) getService(key);
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        if (className == null) {
            String appName = Instance.getAppName();
            throw new RuntimeException(ResManager.getKDString("PermCommonServiceFactory_0", PermCommonConst.SYSTEM_TYPE_COMMON, new Object[]{serviceName, appName}));
        }
        // The implementation is named only by a string, so it is resolved at call time rather than
        // linked at compile time.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
