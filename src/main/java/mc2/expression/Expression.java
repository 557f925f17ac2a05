/*
 * Parses a probabilistic LTL query string into its parts, and later judges a computed probability
 * against the query's bound. The constructor removes all whitespace and takes off any leading
 * comma-separated variable names that end in ':'. It then keeps the text before the first '[' as
 * the probability operator and the text between that '[' and the last ']' as the formula, with any
 * trailing "{...}" split off as a filter. On each call, checkProbability reads the stored operator
 * and returns either the raw probability or the result of a comparison.
 */
package mc2.expression;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc2.Debug;

/**
 * The Expression class provides an interface for parsing and retrieving an LTL
 * expression stored in the form of a String.  This class provides a way to pull
 * out the LTL formula from expressions that contain probability bounds and to
 * check a probability against the expression's probability bound.
 *
 *
 */
public class Expression {

    /**
     * The query exactly as passed in, whitespace included.
     */
    private String originalExpr;
    /**
     * Formula text with all whitespace removed and any filter cut off, so "F G x>5" is held as
     * "FGx>5".
     */
    private String expr;
    private String filter;
    /**
     * Everything before the first '[', such as "P=?" or "P>=0.5", with a leading lowercase p made
     * uppercase.
     */
    private String pOperator;
    private String[] variables;

    /**
     * Gets the PLTL expression without its probability bound (e.g. in
     * P=? [F G x>5], the expression is (F G x>5)).
     *
     * @return String Returns the PLTL expression without its probability bound.
     */
    public String getExpr() {
        return expr;
    }

    /**
     * Gets the full PLTL query expression including the probability bound
     * expression.
     *
     * @return String Returns the full PLTL expression.
     */
    public String getOriginalExpression() {
        return originalExpr;
    }

    /**
     * Gets the filter given within {} brackets at the end of the expression
     * inside the square brackets, or null if there is none.
     *
     * @return String Returns the filter.
     */
    public String getFilter() {
        return filter;
    }

    /**
     * Returns a String array of the variables that are declared before a
     * ':' at the start of the query, or null if there are none.
     *
     * @return String[] The variable names.
     */
    public String[] getVariables() {
        return variables;
    }

    /**
     * Checks the provided probability value, probability, against the PLTL
     * formula's given probability bound, pOperator.
     *
     * @param probability The probability value to be checked against
     * probability bound operator.
     * @return Object A Double of the probability if the operator is P=?;
     *   otherwise, a Boolean of whether the probability satisfies the bound.
     * @throws Exception If the operator or its value is not recognised.
     */
    public Object checkProbability(double probability) throws Exception {
        String type = "";
        double val = Double.NaN;

        try {
            // The two-character prefixes are tested only after "P>=" and "P<=", because "P>=0.5"
            // also starts with "P>" and would leave "=0.5" to parse. For "P>=0.5" the bound is
            // substring(3), which is 0.5, and a probability of 0.6 then gives Boolean true.
            if (pOperator.equals("P=?")) {
                type = "val";
            } else if (pOperator.substring(0, 3).equals("P>=")) {
                type = "gte";
                val = Double.parseDouble(pOperator.substring(3,
                        pOperator.length()));
            } else if (pOperator.substring(0, 3).equals("P<=")) {
                type = "lte";
                val = Double.parseDouble(pOperator.substring(3,
                        pOperator.length()));
            } else if (pOperator.substring(0, 2).equals("P>")) {
                type = "gt";
                val = Double.parseDouble(pOperator.substring(2,
                        pOperator.length()));
            } else if (pOperator.substring(0, 2).equals("P<")) {
                type = "lt";
                val = Double.parseDouble(pOperator.substring(2,
                        pOperator.length()));
            } else {
                throw new Exception("Did not recognise the probability operator.");
            }
        } catch (StringIndexOutOfBoundsException e) {
            throw new Exception("Did not recognise the probability operator.");
        } catch (NumberFormatException e) {
            throw new Exception("Probability value for comparison not recognised.");
        }

        if (type.equals("val")) {
            return new Double(probability);
        } else if (type.equals("gte")) {
            return new Boolean(probability >= val);
        } else if (type.equals("lte")) {
            return new Boolean(probability <= val);
        } else if (type.equals("gt")) {
            return new Boolean(probability > val);
        } else if (type.equals("lt")) {
            return new Boolean(probability < val);
        }

        return null;
    }

    /**
     * @param expression The expression to be assigned to be a PLTL query,
     *   optionally preceded by variable declarations ending with ':' and
     *   optionally containing a filter within {} brackets at the end of
     *   the LTL expression.
     * @throws Exception If the expression is not a valid PLTL query.
     */
    public Expression(String expression) throws Exception {
        originalExpr = expression;
        // Whitespace is removed before any index is taken, so every later position, and every
        // stored part except originalExpr, refers to the compacted text.
        expression = expression.replaceAll("\\s", "");
        // Detect variable possibility

        if (expression.contains(":")) {
            ArrayList variablesList = new ArrayList();
            // Each pass takes the text up to the first ',' or, when none remains, up to ':'. It
            // checks that this text is a non-empty run of letters and digits and then drops it
            // together with its separator. For "x,y:P=?[...]" this yields x, then y, and leaves
            // "P=?[...]".
            while (expression.contains(":")) {
                int index = expression.indexOf(",");
                if (index == -1) {
                    index = expression.indexOf(":");
                }
                String variable = expression.substring(0, index);
                if (variable.length() == 0) {
                    throw new Exception("Not allowed empty variables");
                }
                Pattern pattern = Pattern.compile("(\\p{Alnum})+");
                Matcher matcher = pattern.matcher(variable);
                if (!matcher.matches()) {
                    throw new Exception("Variables can only have alpha numeric " +
                            "characters");
                }
                variablesList.add(variable);
                expression = expression.substring(index + 1,
                        expression.length());
            }
            variables = (String[]) variablesList.toArray(new String[0]);
        }

        if (expression.charAt(0) == 'P' || expression.charAt(0) == 'p') {
        } else {
            throw new Exception("First character is not P, hence not a PLTL query.");
        }

        if (expression.charAt(0) == 'p') {
            expression = expression.replaceFirst("p", "P");
        }

        pOperator = null;
        try {
            // Without a '[', indexOf gives -1 and substring(0, -1) throws, which is reported as a
            // missing bracketed expression.
            pOperator = expression.substring(0, expression.indexOf("["));

        } catch (Exception e) {
            throw new Exception("Did not find an LTL expression within square brackets [ ].");
        }
        try {
            // The formula runs from the first '[' to the last ']', so nested brackets stay inside
            // it. A missing ']' gives an end index of -1, below the start, and substring throws.
            expr = expression.substring(expression.indexOf("[") + 1,
                    expression.lastIndexOf("]"));

        } catch (StringIndexOutOfBoundsException e) {
            throw new Exception("Did not find an LTL expression within square brackets [ ].");
        }
        // Check for filter being included in expression string

        if (expr.contains("{") && expr.contains("}")) {
            filter = expr.substring(expr.lastIndexOf("{") + 1, expr.lastIndexOf("}"));
            expr = expr.substring(0, expr.lastIndexOf("{"));
        }
        // The parsed parts are written through Debug only when Debug.file is set.
        if (Debug.file != null) {
            Debug.println(this);
        }
    }

    /**
     * Lists the formula, the filter when present, the operator, and the variables when present,
     * one item per line, with the variable names joined by ", ".
     */
    public String toString() {
        String temp = "Expression:  " + expr + "\n";
        if (filter != null) {
            temp += "Filter:  " + filter + "\n";
        }
        temp += "P operator:  " + pOperator + "\n";
        if (variables != null) {
            temp += "Variables:  ";
            for (int i = 0; i < variables.length; i++) {
                temp += ((i == variables.length - 1)
                        ? variables[i] : variables[i] + ", ");
            }
            temp += "\n";
        }
        return temp;

    }
}
