package com.bravetor.soar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls a static method named by its class and its name, "package.Class.method".
 */
public class Invoker {

    /**
     * Calls the static method of the target with the given arguments and returns its result. A
     * target that cannot be found, or that throws, is reported as an InvocationTargetException
     * with the cause.
     */
    public static Object invoke(String target, Object[] args) throws InvocationTargetException {
        try {
            int dot = target.lastIndexOf('.');
            Class<?> owner = Class.forName(target.substring(0, Math.max(dot, 0)));
            for (Method method : owner.getMethods()) {
                if (method.getName().equals(target.substring(dot + 1)) && method.getParameterCount() == args.length
                        && Modifier.isStatic(method.getModifiers())) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(target);
        } catch (InvocationTargetException e) {
            throw e;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new InvocationTargetException(e, target);
        }
    }
}
