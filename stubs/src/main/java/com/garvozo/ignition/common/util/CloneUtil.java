// Stand-in for the host platform's cloning helpers.
package com.garvozo.ignition.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CloneUtil {
    /**
     * Clones through a public clone() when the object has one; an object array is copied with
     * each of its items cloned through its copy constructor or clone() where it has one; else
     * returns it as is.
     */
    public static Object cloneIfPossible(Object o) {
        if (o instanceof Object[]) {
            Object[] copy = ((Object[]) o).clone();
            for (int i = 0; i < copy.length; i++) {
                copy[i] = cloneByCopyConstructor(copy[i]);
            }
            return copy;
        }
        if (o instanceof Cloneable) {
            try {
                Method m = o.getClass().getMethod("clone");
                return m.invoke(o);
            } catch (Exception e) {
                return o;
            }
        }
        return o;
    }

    /** Clones through the class's copy constructor. */
    public static Object cloneByCopyConstructor(Object o) {
        if (o == null) {
            return null;
        }
        try {
            Constructor<?> c = o.getClass().getConstructor(o.getClass());
            return c.newInstance(o);
        } catch (Exception e) {
            return cloneIfPossible(o);
        }
    }
}
