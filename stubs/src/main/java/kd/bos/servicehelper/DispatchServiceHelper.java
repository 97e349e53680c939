/*
 * Stand-in for the host platform's service dispatch: the service's class is read from
 * mservice/<app>.properties on the class path (service=class), and the method is called on a new
 * instance by reflection.
 */
package kd.bos.servicehelper;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public class DispatchServiceHelper {

    /**
     * Here cloudId is ignored. The method called is the first public one whose name and argument
     * count match, whatever its parameter types, so overloads with equal counts are not told
     * apart.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        try (InputStream in = DispatchServiceHelper.class.getClassLoader().getResourceAsStream("mservice/" + appId + ".properties")) {
            Properties services = new Properties();
            if (in != null) {
                services.load(in);
            }
            String className = services.getProperty(serviceName);
            if (className == null) {
                throw new IllegalStateException("No service " + serviceName + " in app " + appId);
            }
            Object service = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(service, args);
                }
            }
            throw new IllegalStateException("No method " + methodName + " on " + className);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
