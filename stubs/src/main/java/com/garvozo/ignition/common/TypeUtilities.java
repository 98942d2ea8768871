// Stand-in for the host platform's type utilities: value coercion and comparison.
package com.garvozo.ignition.common;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

public class TypeUtilities {

    public static boolean equals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    /** Compares the text of the two values, ignoring case. */
    public static boolean equalsIgnoreCase(Object a, Object b) {
        return a == null ? b == null : b != null && a.toString().equalsIgnoreCase(b.toString());
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String toString(Object o) {
        if (o == null) return null;
        if (o.getClass().isArray()) {
            if (o instanceof Object[]) return Arrays.deepToString((Object[]) o);
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(o); i++) sb.append(i == 0 ? "" : ", ").append(Array.get(o, i));
            return sb.append(']').toString();
        }
        return o.toString();
    }

    public static Integer toInteger(Object o) {
        Number n = toNumber(o);
        return n == null ? null : n.intValue();
    }

    public static Long toLong(Object o) {
        Number n = toNumber(o);
        return n == null ? null : n.longValue();
    }

    public static Float toFloat(Object o) {
        Number n = toNumber(o);
        return n == null ? null : n.floatValue();
    }

    public static Double toDouble(Object o) {
        Number n = toNumber(o);
        return n == null ? null : n.doubleValue();
    }

    public static boolean isFractional(Class<?> c) {
        return c == Float.class || c == Double.class || c == float.class || c == double.class || c == BigDecimal.class;
    }

    public static boolean isAssignable(Class<?> to, Class<?> from) {
        return to.isAssignableFrom(from);
    }

    /** The value a variable of this class starts with: empty, zero or false; null for other classes. */
    public static Object getInitValueForClass(Class<?> c) {
        if (c == String.class) return "";
        if (c == Boolean.class || c == boolean.class) return Boolean.FALSE;
        if (Number.class.isAssignableFrom(c) || (c.isPrimitive() && c != void.class)) return coerce(0, c);
        return null;
    }

    /** Coerces to the raw class of the type. */
    public static Object coerce(Object value, java.lang.reflect.Type t) {
        Class<?> c = t instanceof Class ? (Class<?>) t
                : t instanceof java.lang.reflect.ParameterizedType ? (Class<?>) ((java.lang.reflect.ParameterizedType) t).getRawType() : Object.class;
        return coerce(value, c);
    }

    public static <T> T coerceGeneric(Object value, Class<T> c) {
        return coerce(value, c);
    }

    /** As coerce; null stays null. */
    public static <T> T coerceNullSafe(Object value, Class<T> c) {
        return value == null ? null : coerce(value, c);
    }

    /**
     * Converts the value to the class: numbers, booleans, strings, dates and enums (by name, by
     * getIntValue() or by ordinal). Null, and blank text for a non-text class, give null. Throws
     * ClassCastException when the value can't be converted.
     */
    @SuppressWarnings("unchecked")
    public static <T> T coerce(Object value, Class<T> type) {
        return (T) coerceValue(value, type);
    }

    /** A dataset's values as an array of the class's component type, row by row, first column; or the class itself for one value. */
    public static Object coerceFromDataset(Dataset ds, Class<?> c) {
        if (c != null && c.isArray()) {
            Object arr = java.lang.reflect.Array.newInstance(c.getComponentType(), ds.getRowCount());
            for (int r = 0; r < ds.getRowCount(); r++) {
                java.lang.reflect.Array.set(arr, r, coerce(ds.getValueAt(r, 0), c.getComponentType()));
            }
            return arr;
        }
        return ds.getRowCount() == 0 || ds.getColumnCount() == 0 ? null : coerce(ds.getValueAt(0, 0), c);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object coerceValue(Object value, Class<?> c) {
        if (value == null || c == null || c == Object.class) return value;
        c = box(c);
        if (c.isInstance(value)) return value;
        try {
            if (c == String.class) return toString(value);
            if (value instanceof String && ((String) value).trim().isEmpty()) return null;
            if (c == Boolean.class) {
                if (value instanceof Number) return ((Number) value).doubleValue() != 0;
                String s = value.toString().trim();
                if (s.equalsIgnoreCase("true") || s.equals("1")) return Boolean.TRUE;
                if (s.equalsIgnoreCase("false") || s.equals("0")) return Boolean.FALSE;
                throw new ClassCastException("Not a boolean: " + value);
            }
            if (Number.class.isAssignableFrom(c)) {
                Number n = toNumber(value);
                if (c == Integer.class) return n.intValue();
                if (c == Long.class) return n.longValue();
                if (c == Double.class) return n.doubleValue();
                if (c == Float.class) return n.floatValue();
                if (c == Short.class) return n.shortValue();
                if (c == Byte.class) return n.byteValue();
                if (c == BigDecimal.class) return new BigDecimal(n.toString());
            }
            if (Date.class.isAssignableFrom(c)) {
                long t = value instanceof Date ? ((Date) value).getTime() : toNumber(value).longValue();
                return c.getConstructor(long.class).newInstance(t);
            }
            if (c.isEnum()) return toEnum(value, (Class<? extends Enum>) c);
        } catch (ClassCastException e) {
            throw e;
        } catch (Exception e) {
            throw new ClassCastException(String.format("Unable to coerce '%s' to %s", value, c.getSimpleName()));
        }
        throw new ClassCastException(String.format("Unable to coerce '%s' to %s", value, c.getSimpleName()));
    }

    /**
     * Whether the value changed: both are coerced to the data type's class, and numbers within the
     * deadband count as unchanged.
     */
    public static boolean hasValueChanged(Object v1, Object v2, com.garvozo.ignition.common.sqltags.model.types.DataType type, double deadband) {
        Object a = v1 instanceof com.garvozo.ignition.common.model.values.QualifiedValue ? ((com.garvozo.ignition.common.model.values.QualifiedValue) v1).getValue() : v1;
        Object b = v2 instanceof com.garvozo.ignition.common.model.values.QualifiedValue ? ((com.garvozo.ignition.common.model.values.QualifiedValue) v2).getValue() : v2;
        if (a == null || b == null) return a != b;
        if (type != null && type.isNumeric()) {
            return Math.abs(toDouble(a) - toDouble(b)) > deadband;
        }
        return !equals(type == null ? a : coerce(a, type.getJavaType()), type == null ? b : coerce(b, type.getJavaType()));
    }

    private static Number toNumber(Object o) {
        if (o == null) return null;
        if (o instanceof Number) return (Number) o;
        if (o instanceof Boolean) return ((Boolean) o) ? 1 : 0;
        if (o instanceof Date) return ((Date) o).getTime();
        if (o instanceof Enum) return enumInt((Enum<?>) o);
        String s = o.toString().trim();
        try {
            return s.contains(".") || s.contains("e") || s.contains("E") ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s);
        } catch (NumberFormatException e) {
            if (s.equalsIgnoreCase("true")) return 1;
            if (s.equalsIgnoreCase("false")) return 0;
            throw new ClassCastException("Not a number: " + o);
        }
    }

    private static int enumInt(Enum<?> e) {
        try {
            Method m = e.getDeclaringClass().getMethod("getIntValue");
            return ((Number) m.invoke(e)).intValue();
        } catch (Exception ex) {
            return e.ordinal();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toEnum(Object value, Class<? extends Enum> c) {
        Enum[] all = c.getEnumConstants();
        if (value instanceof Enum || value instanceof Number) {
            int i = value instanceof Number ? ((Number) value).intValue() : enumInt((Enum<?>) value);
            for (Enum e : all) if (enumInt(e) == i) return e;
        } else {
            String s = value.toString().trim();
            for (Enum e : all) if (e.name().equalsIgnoreCase(s)) return e;
            try {
                return toEnum(Integer.valueOf(s), c);
            } catch (NumberFormatException ignored) {
            }
        }
        throw new ClassCastException(String.format("'%s' is not a %s", value, c.getSimpleName()));
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return c;
    }
}
