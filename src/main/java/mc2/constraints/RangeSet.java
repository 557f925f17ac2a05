/*
 * A set of whole numbers held as ranges in ascending order that neither overlap nor touch, so each
 * set has one form. union, intersect and complement build a new set; remove changes this one.
 */
package mc2.constraints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * The RangeSet class represents a set of integers as a list of ranges.
 */
public class RangeSet {

    /**
     * The ranges in ascending order; no two of them overlap or touch.
     */
    private ArrayList<Range> ranges = new ArrayList<Range>();

    /**
     * The empty set.
     */
    public RangeSet() {
    }

    /**
     * The set of the values in range.
     * @param range The range of values.
     */
    public RangeSet(Range range) {
        ranges.add(range);
    }

    /**
     * @param set The other set.
     * @return RangeSet The values in this set or in the other.
     */
    public RangeSet union(RangeSet set) {
        ArrayList<Range> all = new ArrayList<Range>(ranges);
        all.addAll(set.ranges);
        return merge(all);
    }

    /**
     * @param set The other set.
     * @return RangeSet The values in both this set and the other.
     */
    public RangeSet intersect(RangeSet set) {
        ArrayList<Range> overlaps = new ArrayList<Range>();
        for (Range a : ranges) {
            for (Range b : set.ranges) {
                long min = Math.max(a.getMin(), b.getMin());
                long max = Math.min(a.getMax(), b.getMax());
                if (min <= max) {
                    overlaps.add(new Range(min, max));
                }
            }
        }
        return merge(overlaps);
    }

    /**
     * @return RangeSet The integers that are not in this set.
     */
    public RangeSet complement() {
        RangeSet result = new RangeSet();
        // next is the lowest value that no range seen so far holds.
        long next = Long.MIN_VALUE;
        for (Range range : ranges) {
            if (range.getMin() > next) {
                result.ranges.add(new Range(next, range.getMin() - 1));
            }
            if (range.isMaxPosInf()) {
                return result;
            }
            next = range.getMax() + 1;
        }
        result.ranges.add(new Range(next, true));
        return result;
    }

    /**
     * Removes the values of range from this set.
     * @param range The values to remove.
     */
    public void remove(Range range) {
        remove(new RangeSet(range));
    }

    /**
     * Removes the values of set from this set.
     * @param set The values to remove.
     */
    public void remove(RangeSet set) {
        ranges = intersect(set.complement()).ranges;
    }

    public boolean isEmpty() {
        return ranges.isEmpty();
    }

    /**
     * @param val A value.
     * @return boolean Whether the set holds val.
     */
    public boolean contains(int val) {
        for (Range range : ranges) {
            if (range.getMin() <= val && val <= range.getMax()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Object A copy of this set, which remove can change without
     *   changing this one.
     */
    public Object clone() {
        RangeSet copy = new RangeSet();
        copy.ranges.addAll(ranges);
        return copy;
    }

    /**
     * @return Iterator The ranges of the set in ascending order.
     */
    public Iterator<Range> iterator() {
        return ranges.iterator();
    }

    /**
     * @return int[] Every value of the set in ascending order.
     * @throws IllegalStateException If the set is unbounded.
     */
    public int[] getValues() {
        int count = 0;
        for (Range range : ranges) {
            if (range.size() == Long.MAX_VALUE) {
                throw new IllegalStateException("Cannot list the values of an unbounded set.");
            }
            count += range.size();
        }
        int[] values = new int[count];
        int i = 0;
        for (Range range : ranges) {
            for (long val = range.getMin(); val <= range.getMax(); val++) {
                values[i++] = (int) val;
            }
        }
        return values;
    }

    /**
     * Writes each range as MIN-MAX, or a single value as itself, separated by
     * commas, with "(" for an infinite minimum and ")" for an infinite
     * maximum: 0 to 5 and 8 upward is "0-5,8-)".
     */
    public String toString() {
        String text = "";
        for (Range range : ranges) {
            text += (text.length() > 0) ? "," : "";
            text += (range.getMin() == Long.MIN_VALUE) ? "(" : String.valueOf(range.getMin());
            if (range.size() > 1) {
                text += "-" + (range.isMaxPosInf() ? ")" : String.valueOf(range.getMax()));
            }
        }
        return text;
    }

    /**
     * Sorts the ranges by their minimum and joins those that overlap or touch.
     */
    private static RangeSet merge(ArrayList<Range> list) {
        Collections.sort(list, new Comparator<Range>() {
            public int compare(Range a, Range b) {
                return Long.compare(a.getMin(), b.getMin());
            }
        });
        RangeSet result = new RangeSet();
        for (Range range : list) {
            int last = result.ranges.size() - 1;
            Range previous = (last >= 0) ? result.ranges.get(last) : null;
            if (previous != null && (previous.isMaxPosInf() || range.getMin() <= previous.getMax() + 1)) {
                result.ranges.set(last, new Range(previous.getMin(), Math.max(previous.getMax(), range.getMax())));
            } else {
                result.ranges.add(range);
            }
        }
        return result;
    }
}
