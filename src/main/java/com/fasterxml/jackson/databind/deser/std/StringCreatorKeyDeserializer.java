/*
 * Key deserializer that builds each key by passing the key string to a single-argument creator. X,
 * set at construction, chooses whether that creator is a constructor or a static method.
 */
package com.fasterxml.jackson.databind.deser.std;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import com.fasterxml.jackson.databind.DeserializationContext;

public final class StringCreatorKeyDeserializer extends StdKeyDeserializer {

    public final int X;
    public final AccessibleObject Y;

    public StringCreatorKeyDeserializer(Constructor constructor) {
        super(-1, constructor.getDeclaringClass(), null);
        X = 0;
        Y = constructor;
    }

    public StringCreatorKeyDeserializer(Method method) {
        super(-1, method.getDeclaringClass(), null);
        X = 1;
        Y = method;
    }

    @Override
    public final Object _parse(String value, DeserializationContext ctxt) {
        try {
            switch (X) {
                case 0:
                    return ((Constructor) Y).newInstance(value);
                default:
                    // invoke with a null receiver works only for a static method; an instance
                    // method would fail, and the catch below would rethrow that error.
                    return ((Method) Y).invoke(null, value);
            }
        } catch (Throwable t) {
            // Reflection errors such as InvocationTargetException are thrown on unwrapped and
            // unchanged. rethrow never returns, and the throw keyword here is there only to
            // satisfy the compiler.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
