/*
 * One state of a simulation trace: a time and one concentration per species.
 */
package mc2.trace;

/**
 * The State class holds the species concentrations of a trace at one time.
 */
public class State {

    private double time;
    private double[] concentrations;

    /**
     * @param time The time of the state.
     * @param concentrations One concentration per species, in the order of the
     *   trace's species.
     */
    public State(double time, double[] concentrations) {
        this.time = time;
        this.concentrations = concentrations;
    }

    public double getTime() {
        return time;
    }

    /**
     * @return double[] One concentration per species.
     */
    public double[] getConcentrations() {
        return concentrations;
    }
}
