/*
 * Builds an instance of a class named at runtime through its public one-argument constructor.
 */
package com.braleno.sdk.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ClassInstantiator {

    public static <T> T newInstance(String className, Object argument) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class rawClass = Class.forName(className);
        // The parameter type must equal the argument's exact runtime class, so a String argument
        // needs a (String) constructor, not (Object); a null argument throws NullPointerException
        // here.
        Constructor<?> constructor = rawClass.getConstructor(argument.getClass());
        return (T) constructor.newInstance(argument);
    }

}
