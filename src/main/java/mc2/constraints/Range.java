/*
 * An interval of whole numbers with both ends included. An infinite end is held as Long.MIN_VALUE
 * or Long.MAX_VALUE, which no int value reaches, so the ends compare and sort as plain numbers.
 */
package mc2.constraints;

/**
 * The Range class represents the integers from a minimum to a maximum, where
 * the minimum may be negative infinity and the maximum positive infinity.
 */
public class Range {

    private long min;
    private long max;

    /**
     * Every integer: both ends are infinite, as in new Range(true, true).
     * @param minNegInf Marks the minimum as negative infinity.
     * @param maxPosInf Marks the maximum as positive infinity.
     */
    public Range(boolean minNegInf, boolean maxPosInf) {
        this(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * Every integer up to max.
     * @param minNegInf Marks the minimum as negative infinity.
     * @param max The maximum value.
     */
    public Range(boolean minNegInf, long max) {
        this(Long.MIN_VALUE, max);
    }

    /**
     * Every integer from min upward.
     * @param min The minimum value.
     * @param maxPosInf Marks the maximum as positive infinity.
     */
    public Range(long min, boolean maxPosInf) {
        this(min, Long.MAX_VALUE);
    }

    /**
     * The integers from min to max.
     * @param min The minimum value, or Long.MIN_VALUE for negative infinity.
     * @param max The maximum value, or Long.MAX_VALUE for positive infinity.
     */
    public Range(long min, long max) {
        this.min = min;
        this.max = max;
    }

    /**
     * @return long The minimum value, Long.MIN_VALUE if it is negative
     *   infinity.
     */
    public long getMin() {
        return min;
    }

    /**
     * @return long The maximum value, Long.MAX_VALUE if it is positive
     *   infinity.
     */
    public long getMax() {
        return max;
    }

    /**
     * @return boolean Whether the maximum is positive infinity.
     */
    public boolean isMaxPosInf() {
        return max == Long.MAX_VALUE;
    }

    /**
     * @return long The number of values in the range, or Long.MAX_VALUE if
     *   it is unbounded.
     */
    public long size() {
        if (min == Long.MIN_VALUE || isMaxPosInf()) {
            return Long.MAX_VALUE;
        }
        return max - min + 1;
    }
}
