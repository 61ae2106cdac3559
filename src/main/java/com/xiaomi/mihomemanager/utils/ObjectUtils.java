/*
 * Null-safe equality and ordering helpers, plus conversions between primitive and boxed long and
 * int arrays.
 */
package com.xiaomi.mihomemanager.utils;

public class ObjectUtils {
    /**
     * True when both are the same reference, including both null; otherwise the result comes from
     * a.equals(b).
     */
    public static boolean isEquals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static Long[] transformLongArray(long[] value) {
        Long[] mValue = new Long[value.length];
        for (int i = 0; i < value.length; i++) {
            mValue[i] = value[i];
        }
        return mValue;
    }

    /**
     * Unboxing throws NullPointerException if any element is null, and a null array throws as
     * well.
     */
    public static long[] transformLongArray(Long[] value) {
        long[] mValue = new long[value.length];
        for (int i = 0; i < value.length; i++) {
            mValue[i] = value[i];
        }
        return mValue;
    }

    public static Integer[] transformIntArray(int[] value) {
        Integer[] mValue = new Integer[value.length];
        for (int i = 0; i < value.length; i++) {
            mValue[i] = value[i];
        }
        return mValue;
    }

    /**
     * As with the long version, a null element or a null array throws NullPointerException.
     */
    public static int[] transformIntArray(Integer[] value) {
        int[] mValue = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            mValue[i] = value[i];
        }
        return mValue;
    }

    /**
     * Null sorts first: (null, null) gives 0, (null, x) gives -1 and (x, null) gives 1. Otherwise
     * o1 must be Comparable, or a ClassCastException is thrown.
     */
    public static <V> int compare(V o1, V o2) {
        return (o1 == null ? o2 == null ? 0 : -1 : (o2 == null ? 1 : ((Comparable) o1).compareTo(o2)));
    }
}
