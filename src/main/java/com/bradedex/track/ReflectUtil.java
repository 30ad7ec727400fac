/*
 * Calls a method by reflection, private ones included, looked up only among the methods declared
 * directly on the given class. The caller either passes the parameter types explicitly or lets
 * them be taken from the runtime classes of the argument values; null as the target object calls a
 * static method.
 */
package com.bradedex.track;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Object invoke(Class clazz, Object object, String methodName, Class[] classParamType, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        Method method = clazz.getDeclaredMethod(methodName, classParamType);
        method.setAccessible(true);
        return method.invoke(object, params);
    }

    public static Object invoke(Class clazz, Object object, String methodName, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] classParamType = null;
        if (params != null) {
            classParamType = new Class[params.length];
            for (int i = 0; i < params.length; ++i) {
                // The runtime class of each argument is used, so a parameter declared as a
                // primitive such as int is not matched by its boxed argument, and a null element
                // throws NullPointerException here.
                classParamType[i] = (params[i].getClass());
            }
        }

        Method method = clazz.getDeclaredMethod(methodName, classParamType);
        method.setAccessible(true);
        return method.invoke(object, params);
    }
}
