/*
 * Prints a summary of several ConstraintVariables results to standard output as part of
 * construction. With one input it prints that input's text, unless some variable is empty. With
 * several inputs it works through each variable name of the first input. It prints values that
 * every input allows with weight 1, and values only some inputs allow with the fraction of inputs
 * that allow them.
 */
package mc2.constraints;

import java.util.Iterator;

public class ProbabilisticConstraintVariables {

    private ConstraintVariables[] cvs;

    /**
     * Gives the fraction of the sets that contain val: with three sets of which two contain 4,
     * count is 2 and the result is 2/3. It is only reached with two or more sets, so the divisor
     * is never zero.
     */
    private double getProb(int val, RangeSet[] rangesets) {

        int count = 0;
        for (int i = 0; i < rangesets.length; i++) {

            if (rangesets[i].contains(val)) {
                count++;
            }
        }
        return ((double) count) / (rangesets.length);
    }

    public ProbabilisticConstraintVariables(ConstraintVariables[] cvs) {
        this.cvs = cvs;

        if (cvs.length == 1) {
            if (!cvs[0].areAnyEmpty()) {
                System.out.println(cvs[0]);

            }
        } else
        if (cvs.length > 0) {
            System.out.print("  ");
            String[] names = cvs[0].getVariableNames();

            for (int j = 0; j < names.length; j++) {

                RangeSet[] rangesets = new RangeSet[cvs.length];
                for (int i = 0; i < cvs.length; i++) {
                    rangesets[i] = cvs[i].getVariable(names[j]);
                }

                RangeSet union = new RangeSet();
                RangeSet intersection = new RangeSet(new Range(true, true));
                for (int i = 0; i < rangesets.length; i++) {
                    intersection = intersection.intersect(rangesets[i]);
                    union = union.union(rangesets[i]);
                }

                // Values in the union but not in the intersection are those some, but not all,
                // inputs allow. Cloning keeps remove from altering union itself.
                RangeSet difference = (RangeSet) union.clone();
                difference.remove(intersection);

                int[] diffVals = difference.getValues();
                Iterator iterator = intersection.iterator();


                System.out.print((j > 0) ? "   " : "");
                System.out.print(names[j] + ":");
                boolean initial = true;
                int i = 0;
                // Merges the common ranges with the partial values, both taken in ascending order,
                // and prints any partial values that lie below a range before it. A range prints
                // as "1{min}", or as "1{min}-1{max}" when it holds more than one value, with "inf"
                // for an unbounded top.
                while (iterator.hasNext()) {
                    Range range = (Range) iterator.next();

                    if (i < diffVals.length && range.getMin() > diffVals[i]) {
                        // print the values below this range that only some sets contain
                        while (i < diffVals.length && range.getMin() > diffVals[i]) {

                            double prob = getProb(diffVals[i], rangesets);

                            System.out.print((!initial) ? "," : "");
                            System.out.print(prob + "{" + diffVals[i] + "}");
                            initial = false;
                            i++;

                        }
                    }


                    //print out intersection range 
                    System.out.print((!initial) ? "," : "");
                    System.out.print("1" + "{" + range.getMin() + "}");
                    if (range.size() > 1) {

                        if (range.isMaxPosInf()) {
                            System.out.print("-1" + "{inf}");

                        } else {
                            System.out.print("-1" + "{" + range.getMax() + "}");
                        }
                    }
                    initial = false;

                }

                // Prints the partial values above the last common range, or all of them when the
                // intersection is empty, for example "0.5{7}".
                for (; i < diffVals.length; i++) {
                    double prob = getProb(diffVals[i], rangesets);

                    System.out.print((!initial) ? "," : "");
                    System.out.print(prob + "{" + diffVals[i] + "}");
                    initial = false;

                }
            }

        }
        // Always ends the line, so an empty input array prints only a blank line.
        System.out.println("");
    }
}
