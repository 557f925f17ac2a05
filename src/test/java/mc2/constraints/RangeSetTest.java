/*
 * Checks RangeSet through its text form, where ( and ) mark infinite ends, covering merging,
 * removal from a clone, complements, intersection and value lists.
 */
package mc2.constraints;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RangeSetTest {

    private static RangeSet set(long min, long max) {
        return new RangeSet(new Range(min, max));
    }

    @Test
    void unionMergesRangesThatOverlapOrTouch() {
        assertEquals("0-6", set(0, 3).union(set(4, 6)).toString());
        assertEquals("0-9", set(2, 9).union(set(0, 5)).toString());
        // Once sorted, 0-3 and 5-6 leave 4 uncovered and so stay apart.
        assertEquals("0-3,5-6", set(5, 6).union(set(0, 3)).toString());
        // A range running to infinity absorbs any range that sorts after it, so 5-6 disappears
        // into 2-).
        assertEquals("2-)", set(5, 6).union(new RangeSet(new Range(2, true))).toString());
    }

    @Test
    void removeSplitsRangesAndLeavesTheOriginalOfAClone() {
        RangeSet original = set(0, 9);
        RangeSet copy = (RangeSet) original.clone();
        copy.remove(set(3, 4));
        assertEquals("0-2,5-9", copy.toString());
        copy.remove(new Range(true, 6L));
        assertEquals("7-9", copy.toString());
        // The clone got its own list, so removing from it leaves the original at 0-9.
        assertEquals("0-9", original.toString());
    }

    @Test
    void complementIntersectAndContainsWithInfiniteEnds() {
        RangeSet everything = new RangeSet(new Range(true, true));
        assertEquals("(-)", everything.toString());
        // Complementing the range from Long.MIN_VALUE to Long.MAX_VALUE leaves nothing, and the
        // empty set's complement is everything.
        assertTrue(everything.complement().isEmpty());
        assertEquals("(-)", new RangeSet().complement().toString());

        RangeSet set = set(0, 5).union(new RangeSet(new Range(8, true)));
        assertEquals("0-5,8-)", set.toString());
        // The gap below 0 prints as ( followed by -1, hence (--1.
        assertEquals("(--1,6-7", set.complement().toString());
        assertEquals("3-5,8-9", set.intersect(set(3, 9)).toString());
        // 8-) ends at Long.MAX_VALUE, above every int.
        assertTrue(set.contains(Integer.MAX_VALUE));
        assertFalse(set.contains(7) || set.contains(-1));
    }

    @Test
    void getValuesListsABoundedSetAndRefusesAnUnboundedOne() {
        assertArrayEquals(new int[] {1, 2, 5}, set(5, 5).union(set(1, 2)).getValues());
        // getValues refuses any range whose size is unbounded.
        assertThrows(IllegalStateException.class, () -> new RangeSet(new Range(0, true)).getValues());
    }
}
