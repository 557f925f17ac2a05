/*
 * Checks ConstraintVariables, which the expected text shows as one set of whole numbers from 0
 * upward per named variable, and the summary that ProbabilisticConstraintVariables prints to
 * standard output for a list of them.
 */
package mc2.constraints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ConstraintVariablesTest {

    private static final String[] NAMES = {"x", "y"};

    /**
     * y's maximum is passed as -1 because with the infinite flag set it has no effect, as 3, 1,
     * true giving 3-inf shows.
     */
    private static ConstraintVariables variables(int xMin, int xMax, int yMin, boolean yInfinite) {
        ConstraintVariables cvs = new ConstraintVariables(NAMES);
        cvs.setVariable("x", xMin, xMax, false);
        cvs.setVariable("y", yMin, -1, yInfinite);
        return cvs;
    }

    @Test
    void setVariableAndComplementVariable() {
        ConstraintVariables cvs = new ConstraintVariables(NAMES);
        assertEquals("  x:0-inf;  y:0-inf;", cvs.toString());
        cvs.setVariable("x", 2, 5, false);
        cvs.setVariable("y", 3, 1, true);
        assertEquals("  x:2-5;  y:3-inf;", cvs.toString());
        // Complementing 2-5 within the values from 0 upward leaves 0-1 and 6-inf.
        cvs.complementVariable("x");
        assertEquals("  x:0-1,6-inf;  y:3-inf;", cvs.toString());
        assertFalse(cvs.areAnyEmpty());
        // A minimum above the maximum with no infinite end gives an empty set, which areAnyEmpty
        // then reports.
        cvs.setVariable("y", 5, 2, false);
        assertEquals("  x:0-1,6-inf;  y:;", cvs.toString());
        assertTrue(cvs.areAnyEmpty());
    }

    @Test
    void unionIntersectionAndComplementWorkVariableByVariable() {
        ConstraintVariables union = variables(0, 4, 7, true);
        union.union(variables(3, 9, 5, true));
        assertEquals("  x:0-9;  y:5-inf;", union.toString());

        ConstraintVariables intersection = variables(0, 4, 7, true);
        intersection.intersection(variables(3, 9, 5, true));
        assertEquals("  x:3-4;  y:7-inf;", intersection.toString());
        // The complement of 7-inf is 0-6, so the complement stays within the values from 0 upward.
        intersection.complement();
        assertEquals("  x:0-2,5-inf;  y:0-6;", intersection.toString());

        assertTrue(new ConstraintVariables(NAMES, false).areAnyEmpty());
    }

    private static String summary(ConstraintVariables[] cvs) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            new ProbabilisticConstraintVariables(cvs);
        } finally {
            System.setOut(out);
        }
        // Line ends are normalised so the expected strings can use \n on any platform.
        return buffer.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    void probabilisticSummaryOfOneInputAndOfThree() {
        assertEquals("  x:2-5;  y:0-inf;\n\n", summary(new ConstraintVariables[] {variables(2, 5, 0, true)}));

        String third = "0.3333333333333333";
        String twoThirds = "0.6666666666666666";
        // x = 0 and 1 lie only in the first input (1/3), 2 and 3 in all three (1), 4 in the first
        // two (2/3), and 5 and 6 only in the second (1/3).
        assertEquals("  x:" + third + "{0}," + third + "{1},1{2}-1{3}," + twoThirds + "{4}," + third + "{5}," + third
                + "{6}   y:1{1}-1{inf}\n", summary(new ConstraintVariables[] {
                    variables(0, 4, 1, true), variables(2, 6, 1, true), variables(2, 3, 1, true)}));
    }
}
