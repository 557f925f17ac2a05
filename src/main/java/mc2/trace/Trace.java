/*
 * One simulation trace, read from a text file. Its first line names the time column and then each
 * species; every further line is one state: its time and then one concentration per species.
 * Columns are separated by commas, tabs or spaces, and blank lines are skipped.
 */
package mc2.trace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Trace class is a series of states in time, each with one concentration
 * per species.
 */
public class Trace {

    private String[] species;
    private ArrayList<State> states = new ArrayList<State>();

    /**
     * Reads a trace file.
     * @param fileName The name of the file.
     * @throws IOException If the file cannot be read, a line has the wrong
     *   number of columns or a value that is not a number, or the file holds
     *   no state.
     */
    public Trace(String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                String[] columns = line.split("[,\\t ]+");
                if (species == null) {
                    species = new String[columns.length - 1];
                    System.arraycopy(columns, 1, species, 0, species.length);
                    continue;
                }
                if (columns.length != species.length + 1) {
                    throw new IOException(fileName + ", line " + lineNumber + ": expected "
                            + (species.length + 1) + " columns but found " + columns.length + ".");
                }
                double[] values = new double[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    try {
                        values[i] = Double.parseDouble(columns[i]);
                    } catch (NumberFormatException e) {
                        throw new IOException(fileName + ", line " + lineNumber + ": "
                                + columns[i] + " is not a number.");
                    }
                }
                double[] concentrations = new double[species.length];
                System.arraycopy(values, 1, concentrations, 0, species.length);
                states.add(new State(values[0], concentrations));
            }
        } finally {
            reader.close();
        }
        if (states.isEmpty()) {
            throw new IOException(fileName + ": the trace holds no state.");
        }
    }

    public int numStates() {
        return states.size();
    }

    /**
     * @return String[] The species names, in the order of each state's
     *   concentrations.
     */
    public String[] getSpecies() {
        return species;
    }

    /**
     * @param j The index of the state, from 0.
     * @return State The state.
     */
    public State getState(int j) {
        return states.get(j);
    }

    /**
     * @param i The index of the species.
     * @return double[] A new array of the species' concentration at each
     *   state.
     */
    public double[] getConcentrations(int i) {
        double[] values = new double[states.size()];
        for (int j = 0; j < values.length; j++) {
            values[j] = getState(j).getConcentrations()[i];
        }
        return values;
    }

    /**
     * The derivative at state j is (c[j+1] - c[j]) / (t[j+1] - t[j]); at the
     * last state it is the one at the state before, and 0 in a trace of one
     * state.
     * @param i The index of the species.
     * @return double[] A new array of the species' derivative at each state.
     */
    public double[] getDerivatives(int i) {
        double[] c = getConcentrations(i);
        double[] values = new double[c.length];
        for (int j = 0; j < c.length - 1; j++) {
            values[j] = (c[j + 1] - c[j]) / (getState(j + 1).getTime() - getState(j).getTime());
        }
        if (c.length > 1) {
            values[c.length - 1] = values[c.length - 2];
        }
        return values;
    }
}
