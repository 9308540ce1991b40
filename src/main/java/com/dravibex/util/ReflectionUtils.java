package com.dravibex.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    /**
     * Reads the named field of the object, looking through its superclasses. Returns null when
     * no class declares it.
     */
    public static Object getFieldValue(Object object, String name) {
        if (object == null) {
            return null;
        }
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                // not readable
                return null;
            }
        }
        return null;
    }
}
