/*
 * Holds a fixed list of named integer variables, each paired by array position with a RangeSet of
 * the values it may take. Names and sets live in two parallel arrays of equal length. Every lookup
 * by name is a linear scan using equals, so the first matching name wins. Callers narrow or widen
 * the sets with setVariable and complementVariable, or element by element against another instance
 * through union, intersection and complement. Complements are always trimmed back to non-negative
 * values, and areAnyEmpty reports when some variable has no admissible value left.
 */
package mc2.constraints;

/**
 * The ConstraintVariables class represents a set of variables that each have
 * a ranges of integer values that describe for which values the variables can
 * each have.
 *
 *
 */
public class ConstraintVariables {

    /**
     * The array of variable names.  Each string represents a variable and
     * should, by convention, only contain alphanumeric characters with
     * no spaces in betweens (e.g. x1, x2).
     */
    private String[] names;

    /**
     * The array of variables corresponding directly to a RangeSet entry in names[].
     */
    private RangeSet[] variables;

    /**
     * Constructor method using the array of variable names, variableNames.
     * All variables are, by default, initialised and thus each variable can
     * take any non-negative integer value.
     *
     * Postcondition:  names[i] = variableNames[i] && variables[i] = all
     *   non-negative integer values.
     *
     * @param variableNames The array of variable names.
     */
    public ConstraintVariables(String[] variableNames) {
        this(variableNames, true);
    }

    /**
     * Constructor method using the array of variable names, variableNames,
     * and a boolean parameter for the initialised status for each variable.
     * If the boolean parameter, initialised, is set to true then each variable
     * is set to have any non-negative integer values; otherwise, each variable
     * is set to have no integer values.
     *
     * Postcondition:  names[i] = variableNames[i] && 
     *    if (initialised) 
     *       then variables[i] = all non-negative integer values
     *       else variables[i] = {};
     *
     * @param variableNames The array of variable names.
     * @param initialised A boolean value setting whether the variables are
     *   to have all non-negative integer values or no integer values.
     */
    public ConstraintVariables(String[] variableNames, boolean initialised) {
        // The names are copied one by one into a new array, so later changes to the caller's array
        // do not reach this object.
        names = new String[variableNames.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = variableNames[i];
        }
        variables = new RangeSet[names.length];

        for (int i = 0; i < variables.length; i++) {
            // Each variable starts from the unbounded range. In the uninitialised case its
            // complement gives the empty set. In the initialised case the range ending at -1 is
            // cut away, leaving only the non-negative values.
            variables[i] = new RangeSet(new Range(true, true));
            if (initialised == false) {
                variables[i] = variables[i].complement();
            } else {
                variables[i].remove(new Range(true, -1L));
            }
        }


    }

    /**
     * Determines if any variable is an empty RangeList.  That is,
     * if some variable is not constrained to any range of values that
     * satisfy previous constraints.
     *
     * @return True if one variable does not satisfy previous constraints.
     */
    public boolean areAnyEmpty() {
        // Stops at the first empty set; with no variables the loop never runs and the result is
        // false.
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a string representation of the variables describing the names
     * of the variables and their associated range.
     *
     * @return String A string representation of the variables.
     */
    public String toString() {
        String returnString = "";

        for (int i = 0; i < names.length; i++) {
            // Each variable adds two spaces, its name, a colon, its RangeSet text and a semicolon,
            // so two variables give "  x1:...;  x2:...;".
            returnString += "  " + names[i] + ":" + variables[i] + ";";

        }
        // Both replacements act on the whole joined string, so every ')' and '(' in any RangeSet
        // text becomes "inf" and "neginf".
        returnString = returnString.replace(")", "inf");
        returnString = returnString.replace("(", "neginf");
        return returnString;
    }

    /**
     * Returns the names of all of the variables.
     *
     * @return String[] The names of all of the variables.
     */
    public String[] getVariableNames() {
        // Returns the internal array itself, so writing into it renames variables inside this
        // object.
        return names;
    }

    /**
     * Returns the RangeSet associated with a variable of a particular name.
     * If no variable of that name is present, then null is returned.
     *
     * @param name The name of the variable.
     *
     * @return RangeSet The RangeSet for the variable.
     */
    public RangeSet getVariable(String name) {

        // Returns the stored RangeSet itself, so mutating calls on it, such as remove, change this
        // variable directly.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return variables[i];
            }
        }
        return null;

    }

    /**
     * Sets a variable to the complement of its current set of range values.
     * @param name The name of the variable to change.
     */
    public void complementVariable(String name) {
        // If no name matches, index stays -1 and the array access below throws
        // ArrayIndexOutOfBoundsException.
        int index = -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                index = i;
                break;
            }
        }

        variables[index] = variables[index].complement();

        // The complement includes negative values, which are removed.
        variables[index].remove(new Range(true, -1L));
    }

    /**
     * Sets a variable to a set value of min-max.  If the boolean value
     * of maxInfinite is true, then the max value will be ignored and
     * instead positive infinity will be used as the value.  If max is
     * less than min, the variable is set to have no values.
     * @param name The name of the variable to set.
     * @param min The minimum value.
     * @param max The maximum value.
     * @param maxInfinite Whether the maximum is positive infinity.
     */
    public void setVariable(String name, int min, int max, boolean maxInfinite) {

        // As in complementVariable, an unknown name leaves index at -1 and the assignment below
        // throws ArrayIndexOutOfBoundsException.
        int index = -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                index = i;
                break;
            }
        }

        // maxInfinite takes precedence, so max is not compared with min at all; min 3 gives every
        // value from 3 upward. Unlike the constructors and complements, no negative values are
        // trimmed here.
        if (maxInfinite) {
            variables[index] = new RangeSet(new Range(min, true));

        } else if (max < min) {
            // An inverted bound such as min 5, max 2 gives the empty set, built as the complement
            // of the unbounded range.
            variables[index] = new RangeSet(new Range(true, true));
            variables[index] = variables[index].complement();
        } else {
            variables[index] = new RangeSet(new Range(min, max));
        }


    }

    /**
     * Finds the union between the ranges this this.ConstraintVariables and
     * that of the other ConstraintVariables, cvs.  That is, for each variable
     * within this.ConstraintVariables, this RangeSet will become the union of
     * its current RangeSet and that of cvs' for the corresponding variable.
     *
     * It is assumed that this.ConstraintVariables and cvs have
     * at least the same number of elements and are in the same order and have
     * the same name.
     *
     * @param cvs The other ConstraintVariables object with which to find
     *   the union with.
     */
    public void union(ConstraintVariables cvs) {
        // Variables are paired strictly by position and names are never compared. The loop runs
        // over cvs's length, so extra variables in this object stay unchanged, while a longer cvs
        // runs past this object's array and throws.
        for (int i = 0; i < cvs.variables.length; i++) {
            variables[i] = variables[i].union(cvs.variables[i]);
        }

    }

    /**
     * Finds the intersection between the ranges this this.ConstraintVariables and
     * that of the other ConstraintVariables, cvs.  That is, for each variable
     * within this.ConstraintVariables, this RangeSet will become the intersection of
     * its current RangeSet and that of cvs' for the corresponding variable.
     *
     * It is assumed that this.ConstraintVariables and cvs have
     * at least the same number of elements and are in the same order and have
     * the same name; this is virtually equivalent to
     * {@link #union(ConstraintVariables)}, except intersections are being made.
     *
     * @param cvs The other ConstraintVariables object with which to find
     *   the intersection with.
     */
    public void intersection(ConstraintVariables cvs) {
        // Same positional pairing as union; a variable whose sets share no value becomes empty,
        // which areAnyEmpty then reports.
        for (int i = 0; i < cvs.variables.length; i++) {
            variables[i] = variables[i].intersect(cvs.variables[i]);
        }

    }

    /**
     * Complements the RangeSet of every variable, keeping only
     * non-negative values.
     */
    public void complement() {
        // Each set is complemented and then trimmed to non-negative values, so a variable allowing
        // 0 to 4 ends up allowing 5 upward.
        for (int i = 0; i < variables.length; i++) {
            variables[i] = variables[i].complement();
            variables[i].remove(new Range(true, -1L));
        }
    }
}
