/*
 * Parses formulas with Main.parse, which also prunes the tree, and evaluates them on one
 * four-state trace read once for the whole class, which is why the directory is static. Results
 * are the value at the first state, or, for formulas with $x, the constraint text on x. The trace
 * has A = 0, 3, 7, 9 and B = 10, 8, 5, 2 at times 0 to 3.
 */
package mc2.logic;

import static mc2.Main.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mc2.constraints.ConstraintVariables;
import mc2.trace.Trace;

class TraverseTest {

    private static final String[] VARIABLES = {"x"};

    @TempDir
    static Path dir;

    private static Trace trace;

    @BeforeAll
    static void readTrace() throws Exception {
        Path file = dir.resolve("trace.csv");
        Files.write(file, "time,A,B\n0,0,10\n1,3,8\n2,7,5\n3,9,2\n".getBytes());
        trace = new Trace(file.toString());
    }

    private static boolean holds(String formula) throws Exception {
        return ((boolean[]) Traverse.traverseBooleans(parse(formula), trace))[0];
    }

    private static String constraints(String formula) throws Exception {
        return ((ConstraintVariables[]) Traverse.traverseConstraints(parse(formula), trace, VARIABLES))[0].toString();
    }

    /** Writes a pruned tree as NAME(child,...), a leaf as its text. */
    private static String shape(Node node) {
        // A leaf prints its token and an inner node its name, so the root shows as getTree.
        if (node.jjtGetNumChildren() == 0) {
            return node.getToken();
        }
        String text = node + "(";
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            text += ((i > 0) ? "," : "") + shape(node.jjtGetChild(i));
        }
        return text + ")";
    }

    @Test
    void pruneKeepsOnlyTheNodesWhoseOperatorStandsInTheText() throws Exception {
        assertEquals("getTree(FINALLY(GT([A],5)))", shape(parse("F [A] > 5")));
        // The parentheses leave no node, and the three additions become one ADD with three
        // children.
        assertEquals("getTree(SUBTRACT(ADD(1,2,3),4))", shape(parse("((1+2+3)-4)")));
        // U binds tighter than ^, and ^ tighter than V.
        assertEquals("getTree(OR(AND(true,UNTIL(true,false)),false))", shape(parse("true^true U false V false")));
        assertEquals("getTree(IMPLIES1(NOT(NEXT(true)),GLOBALLY(false)))", shape(parse("\u00acXtrue=>Gfalse")));
    }

    @Test
    void temporalOperators() throws Exception {
        assertTrue(holds("F [A] > 8"));
        assertFalse(holds("G [A] < 9"));
        assertTrue(holds("X [A] = 3"));
        // Four X steps look past the last of the four states, which is expected to be false.
        assertFalse(holds("X X X X true"));
        assertTrue(holds("[B] > 4 U [A] > 6"));
        // B falls to 8 at state 1, before A first exceeds 6 at state 2.
        assertFalse(holds("[B] > 8 U [A] > 6"));
        assertTrue(holds("[A] > 6 R [B] > 1"));
        // A first exceeds 8 at state 3, where B is 2, not above 2.
        assertFalse(holds("[A] > 8 R [B] > 2"));
    }

    @Test
    void booleanOperatorsAndImplication() throws Exception {
        assertTrue(holds("\u00ac[A] > 0 ^ [B] = 10"));
        assertTrue(holds("false V [A] = 0"));
        assertFalse(holds("[A] > 0 V [B] > 10"));
        assertTrue(holds("[A] > 2 => [B] < 9"));
        assertFalse(holds("[A] > 2 -> [B] < 8"));
        assertTrue(holds("[A] > 9 => false"));
    }

    @Test
    void relationsArithmeticAndLeaves() throws Exception {
        assertTrue(holds("[A] = 0 ^ [A] != 1 ^ [A] < 1 ^ [A] <= 0 ^ [B] > 9 ^ [B] >= 10"));
        // 10 / 2 / 5 groups from the left to 1, so 2 + 12 - 1 = 13.
        assertTrue(holds("2 + 3 * 4 - 10 / 2 / 5 = 13"));
        assertTrue(holds("(2 + 3) * 4 = 20 ^ -[B] + 1 = -9 ^ +[B] = 10 ^ 1e-3 * 0.5e3 = 0.5"));
        // d[A] at state 0 is (3 - 0) / (1 - 0) = 3, and max gives the largest value over the
        // trace.
        assertTrue(holds("d[A] = 3 ^ max([A]) = 9 ^ max[B] = 10 ^ X time = 1 ^ true"));
    }

    @Test
    void constraintsWithAVariableOnEitherSide() throws Exception {
        assertEquals("  x:0-8;", constraints("F [A] > $x"));
        assertEquals("  x:0-7;", constraints("X ($x < [B])"));
        assertEquals("  x:10-inf;", constraints("G [A] < $x"));
        // A exceeds 1 at states 1 to 3, where B is at most 8, which gives x from 8 upward.
        assertEquals("  x:8-inf;", constraints("[A] > 1 => [B] <= $x"));
        // A never exceeds 9, so every x satisfies it.
        assertEquals("  x:0-inf;", constraints("[A] > 9 => [B] > $x"));
    }

    @Test
    void errors() throws Exception {
        assertThrows(ParseException.class, () -> parse("F [A] >"));
        Exception species = assertThrows(Exception.class, () -> holds("[C] > 1"));
        assertEquals("Did not find species:  C.", species.getMessage());
        Exception undefined = assertThrows(Exception.class, () -> holds("[A] > $x"));
        assertEquals("Variable x is undefined.", undefined.getMessage());
        // y is not among VARIABLES.
        assertThrows(Exception.class, () -> constraints("[A] > $y"));
        Exception arithmetic = assertThrows(ParseException.class, () -> constraints("$x + 1 > [A]"));
        assertTrue(arithmetic.getMessage().startsWith("Unrecognised syntax:  $x +"));
    }
}
