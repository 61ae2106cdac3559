/*
 * Steps from a current value to the previous ("last") or next element of an array, with optional
 * wrap-around at the ends. The generic versions find the first element equal to current and return
 * its neighbor or a default, and the long and int overloads box the array and delegate to them.
 */
package com.xiaomi.mihomemanager.utils;

public class ArrayUtils {

    public static <V> boolean isEmpty(V[] sources) {
        return sources == null || sources.length == 0;
    }

    /**
     * The first equal element decides the position; for [a,b,c] with current a, rounded true gives
     * c and false gives defVal, and a current value that is not in the array gives defVal.
     */
    public static <V> V getLast(V[] sources, V current, V defVal, boolean rounded) {
        if (isEmpty(sources)) {
            return defVal;
        }

        int index = -1;
        for (int i = 0; i < sources.length; i++) {
            if (ObjectUtils.isEquals(current, sources[i])) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return defVal;
        }

        if (index == 0) {
            return rounded ? sources[sources.length - 1] : defVal;
        }

        return sources[index - 1];
    }

    /**
     * For [1,2,3] with current 3, rounded true gives 1 and false gives defVal, and current 1 gives
     * 2.
     */
    public static <V> V getNext(V[] sources, V current, V defVal, boolean rounded) {
        if(isEmpty(sources)) {
            return defVal;
        }

        int index = -1;
        for(int i = 0; i < sources.length; i ++) {
            if (ObjectUtils.isEquals(current, sources[i])) {
                index = i;
                break;
            }
        }

        if(index == -1) {
            return defVal;
        }

        if(index == sources.length - 1) {
            return rounded ? sources[0] : defVal;
        }

        return sources[index + 1];
    }

    /**
     * Uses null as the default, so a missing match or an end reached without wrap-around returns
     * null.
     */
    public static <V> V getLast(V[] sources, V current, boolean rounded) {
        return getLast(sources, current, null, rounded);
    }

    public static <V> V getNext(V[] sources, V current, boolean rounded) {
        return getNext(sources, current, null, rounded);
    }

    public static long getLast(long[] sources, long current, long defVal, boolean rounded) {
        // An empty primitive array throws instead of returning defVal, and a null array fails with
        // a NullPointerException when length is read.
        if(sources.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        // The array is boxed by ObjectUtils.transformLongArray; defVal is autoboxed and the result
        // is unboxed back to long.
        return getLast(ObjectUtils.transformLongArray(sources), current, defVal, rounded);
    }

    public static long getNext(long[] sources, long current, long defVal, boolean rounded) {
        if(sources.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        return getNext(ObjectUtils.transformLongArray(sources), current, defVal, rounded);
    }

    public static int getLast(int[] sources, int current, int defVal, boolean rounded) {
        if(sources.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        // Same boxing path as the long version, using ObjectUtils.transformIntArray.
        return getLast(ObjectUtils.transformIntArray(sources), current, defVal, rounded);
    }

    public static int getNext(int[] sources, int current, int defVal, boolean rounded) {
        if(sources.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        return getNext(ObjectUtils.transformIntArray(sources), current, defVal, rounded);
    }
}
