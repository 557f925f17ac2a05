/*
 * The start of the program: checks a probabilistic LTL query against a set of trace files and
 * prints the estimated probability, whether it meets the query's bound, or, for a query with
 * variables, which values of the variables hold with what probability.
 */
package mc2;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;

import mc2.constraints.ConstraintVariables;
import mc2.constraints.ProbabilisticConstraintVariables;
import mc2.expression.Expression;
import mc2.logic.ExpressionChecker;
import mc2.logic.Node;
import mc2.logic.TokenMgrError;
import mc2.logic.Traverse;
import mc2.trace.Trace;

/**
 * The Main class runs the checker from the command line:
 * java -jar checker.jar [-d FILE] QUERY TRACE...
 */
public class Main {

    private Main() {
    }

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /**
     * Checks the query against the traces and prints the result.
     * @param args The command line arguments.
     * @return int The exit status: 0, or 1 after an error.
     */
    public static int run(String[] args) {
        int first = (args.length > 0 && args[0].equals("-d")) ? 2 : 0;
        if (args.length < first + 2) {
            System.err.println("Usage: java -jar checker.jar [-d FILE] QUERY TRACE...");
            return 1;
        }
        try {
            if (first == 2) {
                Debug.file = new PrintStream(new FileOutputStream(args[1]), true);
            }
            Expression expression = new Expression(args[first]);
            Node tree = parse(expression.getExpr());
            Node filter = (expression.getFilter() == null) ? null : parse(expression.getFilter());
            String[] variables = expression.getVariables();

            // A trace satisfies a formula when the formula holds at its first state.
            int counted = 0;
            int satisfied = 0;
            ArrayList<ConstraintVariables> results = new ArrayList<ConstraintVariables>();
            for (int i = first + 1; i < args.length; i++) {
                Trace trace = new Trace(args[i]);
                if (filter != null && !((boolean[]) Traverse.traverseBooleans(filter, trace))[0]) {
                    continue;
                }
                counted++;
                if (variables == null) {
                    if (((boolean[]) Traverse.traverseBooleans(tree, trace))[0]) {
                        satisfied++;
                    }
                } else {
                    results.add(((ConstraintVariables[]) Traverse.traverseConstraints(tree, trace, variables))[0]);
                }
            }

            if (variables == null) {
                System.out.println(expression.checkProbability(((double) satisfied) / counted));
            } else {
                new ProbabilisticConstraintVariables(results.toArray(new ConstraintVariables[0]));
            }
            return 0;
        } catch (Exception | TokenMgrError e) {
            System.err.println(String.valueOf(e.getMessage()).replaceAll("\\s*\\n\\s*", " ").trim());
            return 1;
        } finally {
            if (Debug.file != null) {
                Debug.file.close();
                Debug.file = null;
            }
        }
    }

    /**
     * Parses a formula and prunes its tree.
     * @param formula The formula, or a filter.
     * @return Node The root of the pruned tree.
     * @throws Exception If the formula is not valid.
     */
    public static Node parse(String formula) throws Exception {
        Node tree = new ExpressionChecker(new StringReader(formula)).getTree();
        Traverse.prune(tree);
        return tree;
    }
}
