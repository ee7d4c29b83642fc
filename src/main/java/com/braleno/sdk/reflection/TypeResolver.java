/*
 * Recovers the type argument that a subclass binds to T, reducing a parameterized type to its raw
 * class and returning other types unchanged.
 */
package com.braleno.sdk.reflection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeResolver<T> {

    public Type getTypeArgument() {
        // Only the immediate superclass is read: new TypeResolver<List<String>>(){} yields
        // List.class, while a plain instance sees Object, which is a Class, and throws.
        Type superclass = getClass().getGenericSuperclass();

        if (superclass instanceof Class)
            throw new RuntimeException("Missing type parameter.");

        return getRawType(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public static Type getRawType(Type type) {
        if (type instanceof Class)
            return type;

        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            return parameterizedType.getRawType();
        }

        return type;
    }
}
