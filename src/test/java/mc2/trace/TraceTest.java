/*
 * Tests how Trace parses a text file. A helper writes the given text to a temporary file and
 * builds a Trace from its path, and the tests check species, times, concentrations, forward
 * derivatives and refusal messages.
 */
package mc2.trace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTest {

    @TempDir
    Path dir;

    private Trace read(String text) throws IOException {
        Path file = dir.resolve("trace.txt");
        Files.write(file, text.getBytes());
        return new Trace(file.toString());
    }

    private void assertRefused(String text, String message) {
        IOException e = assertThrows(IOException.class, () -> read(text));
        // The message is the file path followed directly by the expected text, so each expected
        // text starts with a comma or colon.
        assertEquals(dir.resolve("trace.txt") + message, e.getMessage());
    }

    @Test
    void columnsAreSeparatedByCommasTabsOrSpacesAndBlankLinesSkipped() throws IOException {
        // The first column is time, not a species; blank or whitespace-only lines add no state.
        Trace trace = read("time, A\tB_2\n\n0 1,2\n  \n2\t5 \t 8\n");
        assertArrayEquals(new String[] {"A", "B_2"}, trace.getSpecies());
        assertEquals(2, trace.numStates());
        assertEquals(2.0, trace.getState(1).getTime());
        assertArrayEquals(new double[] {2, 8}, trace.getConcentrations(1));
    }

    @Test
    void aBadLineOrAFileWithNoStateIsRefusedWithItsFileAndLine() {
        assertRefused("time,A\n0,1\n1,2,3\n", ", line 3: expected 2 columns but found 3.");
        assertRefused("time,A\n0,1\n\n1,many\n", ", line 4: many is not a number.");
        assertRefused("time,A\n\n", ": the trace holds no state.");
        assertRefused("", ": the trace holds no state.");
    }

    @Test
    void derivativesLookForwardAndRepeatAtTheLastState() throws IOException {
        Trace trace = read("time,A\n0,1\n2,5\n3,2\n");
        // (5-1)/(2-0)=2 and (2-5)/(3-2)=-3; the last state repeats -3.
        assertArrayEquals(new double[] {2, -3, -3}, trace.getDerivatives(0));
        // Writing into the returned array must leave the stored values unchanged.
        trace.getConcentrations(0)[0] = 100;
        assertArrayEquals(new double[] {1, 5, 2}, trace.getConcentrations(0));
        // A single state gives derivative zero.
        assertArrayEquals(new double[] {0}, read("time,A\n0,4\n").getDerivatives(0));
    }
}
