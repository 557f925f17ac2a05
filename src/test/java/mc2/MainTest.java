/*
 * Runs Main.run end to end on three small traces written to a fresh temporary directory before
 * each test, with System.out and System.err swapped for buffers so each test can check the printed
 * result and the exit status.
 */
package mc2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @TempDir
    Path dir;

    private String one;
    private String two;
    private String three;
    private String err;

    private String write(String name, String text) throws IOException {
        Path file = dir.resolve(name);
        Files.write(file, text.getBytes());
        return file.toString();
    }

    @BeforeEach
    void writeTraces() throws IOException {
        // The largest A values are 7, 4 and 8, so F [A] > 5 holds in one and three but not in two.
        one = write("one.csv", "time,A,B\n0,0,10\n1,3,8\n2,7,5\n");
        two = write("two.csv", "time,A,B\n0,1,10\n1,2,9\n2,4,9\n");
        three = write("three.csv", "time,A,B\n0,0,12\n1,4,10\n2,8,7\n");
    }

    /** Runs the program and returns its standard output; its standard error is kept in err. */
    private String run(int status, String... args) {
        // Restoring the streams in finally keeps a failed status assertion from leaving later
        // output in the buffers.
        PrintStream out = System.out;
        PrintStream error = System.err;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBuffer, true));
        System.setErr(new PrintStream(errBuffer, true));
        try {
            assertEquals(status, Main.run(args));
        } finally {
            System.setOut(out);
            System.setErr(error);
        }
        err = errBuffer.toString().trim();
        return outBuffer.toString().trim();
    }

    @Test
    void probabilityAndBound() {
        // Two of the three traces reach A above 5, which gives 2/3, and about 0.667 meets >= 0.6
        // but not > 0.7.
        assertEquals(String.valueOf(2.0 / 3), run(0, "P=?[F [A] > 5]", one, two, three));
        assertEquals("true", run(0, "P>=0.6[F [A] > 5]", one, two, three));
        assertEquals("false", run(0, "P>0.7[F [A] > 5]", one, two, three));
    }

    @Test
    void variablesOverOneTraceAndOverSeveral() {
        assertEquals("x:0-6;", run(0, "x:P=?[F [A] > $x]", one));
        // A exceeds x up to x = 6, 3 and 7 in the three traces, so 0 to 3 hold in all three, 4 to
        // 6 in two, and 7 in one.
        assertEquals("x:1{0}-1{3},0.6666666666666666{4},0.6666666666666666{5},0.6666666666666666{6},"
                + "0.3333333333333333{7}", run(0, "x:P=?[F [A] > $x]", one, two, three));
    }

    @Test
    void theFilterChoosesTheTracesThatAreCounted() {
        // Only one and three pass the filter at their first state, since two starts with A = 1,
        // and of those only three reaches A above 7, giving 1/2.
        assertEquals("0.5", run(0, "P=?[F [A] > 7 {[B] >= 10 ^ [A] = 0}]", one, two, three));
    }

    @Test
    void debugWritesTheQueryAndEachStepToAFile() throws IOException {
        String debug = dir.resolve("debug.txt").toString();
        assertEquals("1.0", run(0, "-d", debug, "P=?[F [A] > 5]", one));
        String text = new String(Files.readAllBytes(dir.resolve("debug.txt")));
        assertTrue(text.startsWith("Expression:  F[A]>5\nP operator:  P=?\n"), text);
        // Greater than holds only at state 2, where A is 7, so Finally holds at states 0 to 2.
        assertTrue(text.contains("Greater than:  2,\nFinally:  0,1,2,\n"), text);
    }

    @Test
    void errorsPrintOneLineAndExitWithOne() {
        assertEquals("", run(1));
        assertTrue(err.startsWith("Usage:"), err);
        run(1, "P=?[F [A] >]", one);
        // Main joins the parser's multi-line message into one line, which the missing line end
        // checks.
        assertTrue(err.startsWith("Encountered \"<EOF>\"") && !err.contains("\n"), err);
        run(1, "P=?[F [C] > 5]", one);
        assertEquals("Did not find species:  C.", err);
        run(1, "P=?[F [A] > 5]", dir.resolve("none.csv").toString());
        assertTrue(err.contains("none.csv"), err);
        run(1, "F [A] > 5", one);
        assertEquals("First character is not P, hence not a PLTL query.", err);
    }
}
