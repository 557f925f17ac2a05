/*
 * Evaluates a parsed temporal-logic formula tree over the ordered states of a single trace,
 * producing one result per state. Two parallel recursive evaluators dispatch on each node's type
 * name. traverseConstraints returns per-state ConstraintVariables arrays for queries containing
 * variables. traverseBooleans returns per-state boolean arrays for variable-free queries. Both
 * return double[] for numeric subexpressions, and traverseConstraints returns a String for a
 * variable name. Temporal operators are solved by a backward sweep from the last state, so the
 * value at state j is built from the child values at j and the already finished value at j+1.
 */
package mc2.logic;

import mc2.Debug;
import mc2.constraints.ConstraintVariables;
import mc2.trace.Trace;

public class Traverse {

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private Traverse() {

	}

	/**
	 * Replace every unused node of the parsed logic tree with its first child.
	 * @param node The root node of the parsed logic tree.
	 */
	public static void prune(Node node) {

		// The root has no parent, so it is never spliced out even when unused. Any other unused
		// node is replaced in its parent's slot by its own first child, and its remaining children
		// are dropped from the tree.
		if (!node.isUsed() && node.jjtGetParent() != null) {
			int i = node.jjtGetParent().getChildNumber(node);
			node.jjtGetParent().setChild(i, node.jjtGetChild(0));
		}
		// Recursion walks the children of the node just examined, even if it was spliced out, so
		// the child that took its place is still visited.
		for (int i = 0; i < node.jjtGetNumChildren(); ++i)
			prune(node.jjtGetChild(i));

	}

	/**
	 * Evaluate the given logic tree on a single trace file.
	 * @param node The root node of the parsed logic tree.
	 * @param trace The trace to evaluate the tree on.
	 * @param variables The variables to use when evaluating the tree.
	 * @throws Exception If a species or variable cannot be resolved, or the syntax is not recognised.
	 */
	public static Object traverseConstraints(Node node, Trace trace, String[] variables) throws Exception {

		// Child count, used only by the n-ary operators (AND, OR and arithmetic), which fold over
		// every child rather than just the first two.
		int num = node.jjtGetNumChildren();
		Object returnValue = null;
		// The node's type name drives dispatch; every branch also requires isUsed(), so an unused
		// node of any type falls through to the final branch and just forwards its first child's
		// result.
		String nodeType = node.toString();

		// temporal operators
		if (node.isUsed() && nodeType.equals("UNTIL")) {

			// Both operands are evaluated before the sweep, and each is expected to be a
			// ConstraintVariables[] with one entry per trace state.
			ConstraintVariables[] LHS = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(0), trace,
			        variables);
			ConstraintVariables[] RHS = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(1), trace,
			        variables);

			// do Until
			ConstraintVariables[] newCVs = new ConstraintVariables[trace.numStates()];

			// At the last state there is no future, so Until holds exactly where the right operand
			// holds. The guard keeps an empty trace from indexing -1.
			if (trace.numStates() != 0)
				newCVs[trace.numStates() - 1] = RHS[trace.numStates() - 1];

			// Backward recurrence new[j] = (LHS[j] ∩ new[j+1]) ∪ RHS[j]. Example with three
			// states, LHS true,true,false and RHS false,false,true: new[2]=true,
			// new[1]=(true∩true)∪false=true, new[0]=true.
			for (int j = (trace.numStates() - 2); j >= 0; --j) {

				// The entry is the LHS object itself, so the in-place intersection and union below
				// also change LHS[j]; LHS[j] is not read again after this step.
				newCVs[j] = LHS[j];

				newCVs[j].intersection(newCVs[j + 1]);

				newCVs[j].union(RHS[j]);

			}

			returnValue = newCVs;

			// Debug output lists the indices of states whose result reports no empty variable,
			// i.e. where areAnyEmpty() is false.
			if (Debug.file != null) {
				Debug.print("Until:  ");
				for (int j = 0; j < newCVs.length; ++j)
					Debug.print((newCVs[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

		} else if (node.isUsed() && (nodeType.equals("IMPLIES1") || nodeType.equals("IMPLIES2"))) {

			// Both IMPLIES1 and IMPLIES2 node types are evaluated identically.
			ConstraintVariables[] LHS = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(0), trace,
			        variables);
			ConstraintVariables[] RHS = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(1), trace,
			        variables);

			// do IMPLIES
			for (int j = 0; j < trace.numStates(); ++j) {

				// Per state the implication is computed as RHS ∪ ¬LHS, mutating both child arrays
				// in place.
				LHS[j].complement();
				RHS[j].union(LHS[j]);

			}

			// A backward intersection then makes state j hold only if the implication holds at j
			// and at every later state. Example: per-state values true,false,true become
			// false,false,true.
			for (int j = trace.numStates() - 2; j >= 0; --j)
				RHS[j].intersection(RHS[j + 1]);

			returnValue = RHS;

			if (Debug.file != null) {
				Debug.print("Implication:  ");
				for (int j = 0; j < RHS.length; ++j)
					Debug.print((RHS[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("RELEASE")) {

			// Both operands are evaluated first, as ConstraintVariables arrays indexed by state.
			ConstraintVariables[] LHS = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(0), trace,
			        variables);
			ConstraintVariables[] RHS = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(1), trace,
			        variables);

			// do Release
			ConstraintVariables[] newCVs = new ConstraintVariables[trace.numStates()];
			// The last state takes the right operand's value; the guard avoids indexing an empty
			// trace.
			if (trace.numStates() != 0)
				newCVs[trace.numStates() - 1] = RHS[trace.numStates() - 1];

			// Backward recurrence new[j] = (LHS[j] ∩ RHS[j]) ∪ (RHS[j] ∩ new[j+1]). Unlike Until,
			// fresh objects are built here, so neither child array is modified.
			for (int j = (trace.numStates() - 2); j >= 0; --j) {

				// Both temporaries start as the all-true ConstraintVariables, so the following
				// intersections reduce them to exactly the product of their two operands.
				ConstraintVariables temp1 = new ConstraintVariables(variables, true);
				ConstraintVariables temp2 = new ConstraintVariables(variables, true);

				temp1.intersection(LHS[j]);
				temp1.intersection(RHS[j]);

				temp2.intersection(RHS[j]);
				temp2.intersection(newCVs[j + 1]);

				temp1.union(temp2);

				newCVs[j] = temp1;

			}

			returnValue = newCVs;

			if (Debug.file != null) {
				Debug.print("Release:  ");
				for (int j = 0; j < newCVs.length; ++j)
					Debug.print((newCVs[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("FINALLY")) {

			// Finally reuses the child's array in place rather than allocating a new one.
			ConstraintVariables[] newCVs = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(0), trace,
			        variables);
			// Backward union: state j holds if the child holds at j or at any later state.
			// Example: false,true,false becomes true,true,false.
			for (int j = trace.numStates() - 2; j >= 0; --j)
				newCVs[j].union(newCVs[j + 1]);
			returnValue = newCVs;

			if (Debug.file != null) {
				Debug.print("Finally:  ");
				for (int j = 0; j < newCVs.length; ++j)
					Debug.print((newCVs[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("GLOBALLY")) {

			// Globally also rewrites the child's array in place.
			ConstraintVariables[] newCVs = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(0), trace,
			        variables);
			// Backward intersection: state j holds only if the child holds at j and every later
			// state. Example: true,true,false becomes false,false,false.
			for (int j = trace.numStates() - 2; j >= 0; --j)
				newCVs[j].intersection(newCVs[j + 1]);
			returnValue = newCVs;

			if (Debug.file != null) {
				Debug.print("Globally:  ");
				for (int j = 0; j < newCVs.length; ++j)
					Debug.print((newCVs[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("NEXT")) {

			// Next shifts the child's results one state earlier.
			ConstraintVariables[] newCVs = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(0), trace,
			        variables);
			// Each state takes its successor's object; the first state's original entry is
			// discarded.
			for (int j = 0; j < trace.numStates() - 1; ++j)
				newCVs[j] = newCVs[j + 1];
			// The final state has no successor, so it is set to a fresh all-false
			// ConstraintVariables. The guard skips this on an empty trace.
			if (trace.numStates() > 0)
				newCVs[trace.numStates() - 1] = new ConstraintVariables(variables, false);
			returnValue = newCVs;

			if (Debug.file != null) {
				Debug.print("Next:  ");
				for (int j = 0; j < newCVs.length; ++j)
					Debug.print((newCVs[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("NOT")) {

			// Not complements each state's ConstraintVariables in place.
			ConstraintVariables[] newCVs = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(0), trace,
			        variables);
			for (int j = (trace.numStates() - 1); j >= 0; --j)
				newCVs[j].complement();
			returnValue = newCVs;

			if (Debug.file != null) {
				Debug.print("Not:  ");
				for (int j = 0; j < newCVs.length; ++j)
					Debug.print((newCVs[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("AND")) {

			// The first child's array becomes the accumulator, and every further child is
			// intersected into it state by state.
			ConstraintVariables[] oldCVs = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(0), trace,
			        variables);
			for (int i = 1; i < num; ++i) {
				ConstraintVariables[] newCVs = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(i), trace,
				        variables);
				for (int j = (trace.numStates() - 1); j >= 0; --j)
					oldCVs[j].intersection(newCVs[j]);
			}
			returnValue = oldCVs;

			if (Debug.file != null) {
				Debug.print("And:  ");
				for (int j = 0; j < oldCVs.length; ++j)
					Debug.print((oldCVs[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("OR")) {

			// Same fold as AND but with union, so a state holds if any child holds there.
			ConstraintVariables[] oldCVs = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(0), trace,
			        variables);
			for (int i = 1; i < num; ++i) {
				ConstraintVariables[] newCVs = (ConstraintVariables[]) traverseConstraints(node.jjtGetChild(i), trace,
				        variables);
				for (int j = (trace.numStates() - 1); j >= 0; --j)
					oldCVs[j].union(newCVs[j]);
			}
			returnValue = oldCVs;

			if (Debug.file != null) {
				Debug.print("OR:  ");
				for (int j = 0; j < oldCVs.length; ++j)
					Debug.print((oldCVs[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

		} else if (node.isUsed()
		        && (nodeType.equals("GT") || nodeType.equals("GTE") || nodeType.equals("LT") || nodeType.equals("LTE")
		                || nodeType.equals("EQUALS") || nodeType.equals("NOTEQUALS"))) {

			// Operands may be double[] (numeric expressions) or String (a variable name);
			// calculateRelational sorts out which combination it got.
			Object LHS = traverseConstraints(node.jjtGetChild(0), trace, variables);
			Object RHS = traverseConstraints(node.jjtGetChild(1), trace, variables);

			// Relation codes 1 to 6 stand for =, !=, >, >=, <, <=. calculateRelational relies on
			// this numbering and swaps 3↔5 and 4↔6 when it flips operands.
			int relation;
			if (nodeType.equals("EQUALS"))
				relation = 1;
			else if (nodeType.equals("NOTEQUALS"))
				relation = 2;
			else if (nodeType.equals("GT"))
				relation = 3;
			else if (nodeType.equals("GTE"))
				relation = 4;
			else if (nodeType.equals("LT"))
				relation = 5;
			else if (nodeType.equals("LTE"))
				relation = 6;
			else
				relation = -1;

			// A comparison never needs a temporal sweep; its per-state result comes back from
			// calculateRelational ready to use.
			returnValue = calculateRelational(LHS, RHS, relation, variables);

			if (Debug.file != null) {
				if (nodeType.equals("EQUALS"))
					Debug.print("Equals:  ");
				else if (nodeType.equals("NOTEQUALS"))
					Debug.print("Not equals:  ");
				else if (nodeType.equals("GT"))
					Debug.print("Greater than:  ");
				else if (nodeType.equals("GTE"))
					Debug.print("Greater than or equal to:  ");
				else if (nodeType.equals("LT"))
					Debug.print("Less than:  ");
				else if (nodeType.equals("LTE"))
					Debug.print("Less than or equal to:  ");

				// The cast holds because calculateRelational returns a ConstraintVariables[] or
				// throws.
				ConstraintVariables[] returnCVs = (ConstraintVariables[]) returnValue;
				for (int j = 0; j < returnCVs.length; ++j)
					Debug.print((returnCVs[j].areAnyEmpty()) ? "" : (j + ","));
				Debug.println("");
			}

			// operators that compute finite outputs using finite inputs
		} else if (node.isUsed()
		        && (nodeType.equals("ADD") || nodeType.equals("SUBTRACT") || nodeType.equals("MULTIPLY") || nodeType
		                .equals("DIVIDE"))) {

			// Arithmetic is a left fold, so a - b - c is computed as (a - b) - c, one child at a
			// time.
			Object LHS = traverseConstraints(node.jjtGetChild(0), trace, variables);

			for (int i = 1; i < num; ++i) {
				Object RHS = traverseConstraints(node.jjtGetChild(i), trace, variables);
				// Operation codes 1 to 4 stand for +, -, *, / and must match calculateArithmetic.
				int operation;
				if (nodeType.equals("ADD"))
					operation = 1;
				else if (nodeType.equals("SUBTRACT"))
					operation = 2;
				else if (nodeType.equals("MULTIPLY"))
					operation = 3;
				else if (nodeType.equals("DIVIDE"))
					operation = 4;
				else
					operation = -1;

				// Each step returns a new array, so the operand arrays are not overwritten.
				LHS = calculateArithmetic(LHS, RHS, operation);
			}

			returnValue = LHS;

			if (Debug.file != null) {
				if (nodeType.equals("ADD"))
					Debug.print("Addition:  ");
				else if (nodeType.equals("SUBTRACT"))
					Debug.print("Subtract:  ");
				else if (nodeType.equals("MULTIPLY"))
					Debug.print("Multiply:  ");
				else if (nodeType.equals("DIVIDE"))
					Debug.print("Divide:  ");

				double[] values = (double[]) returnValue;
				for (int j = 0; j < values.length; ++j)
					Debug.print(values[j] + ",");
				Debug.println("");
			}

			// leaf (operand) nodes
		} else if (node.isUsed() && nodeType.equals("DOUBLE")) {

			// store double array of the given value
			double[] temp = new double[trace.numStates()];
			// A constant is replicated into one slot per state so that it can be combined
			// element-wise with trace-derived arrays of the same length.
			String tempString = node.getToken();
			double value = Double.parseDouble(tempString);
			for (int j = 0; j < temp.length; ++j)
				temp[j] = value;
			returnValue = temp;

			if (Debug.file != null) {
				Debug.print("Double Value:  ");
				Debug.print(tempString);
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("NEGATIVEDOUBLE")) {

			// Negation is applied in place to the array returned by the child.
			double[] temp = (double[]) traverseConstraints(node.jjtGetChild(0), trace, variables);
			for (int j = 0; j < temp.length; ++j)
				temp[j] = -temp[j];
			returnValue = temp;

			if (Debug.file != null) {
				Debug.print("Negated double values:  ");
				for (int j = 0; j < temp.length; ++j)
					Debug.print(temp[j] + ",");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("POSITIVEDOUBLE")) {

			// Unary plus passes the child's array through unchanged.
			double[] temp = (double[]) traverseConstraints(node.jjtGetChild(0), trace, variables);
			returnValue = temp;

			if (Debug.file != null) {
				Debug.print("Double values:  ");
				for (int j = 0; j < temp.length; ++j)
					Debug.print(temp[j] + ",");
				Debug.println("");
			}

		} else if (node.isUsed() && (nodeType.equals("CONCENTRATION") || nodeType.equals("DERIVATIVE"))) {

			// The species name is taken from the token by dropping one leading and one trailing
			// character for a concentration, or two leading and one trailing for a derivative.
			String temp = node.getToken();
			if (nodeType.equals("CONCENTRATION"))
				temp = temp.substring(1, temp.length() - 1);
			else
				temp = temp.substring(2, temp.length() - 1);

			// attempt to find species
			int index = -1;
			// Linear search over the trace's species; the first exact, case-sensitive match wins.
			String[] species = trace.getSpecies();
			for (int j = 0; j < species.length; ++j)
				if (species[j].equals(temp)) {
					index = j;
					break;
				}

			// if species not found, then throw an exception
			if (index == -1)
				throw new Exception("Did not find species:  " + temp + ".");
			// Returns the trace's per-state series for that species, either concentrations or
			// derivatives.
			if (nodeType.equals("CONCENTRATION"))
				returnValue = trace.getConcentrations(index);
			else
				returnValue = trace.getDerivatives(index);

			if (Debug.file != null) {
				if (nodeType.equals("CONCENTRATION"))
					Debug.print("Concentration Values " + node.getToken() + ":  ");
				else
					Debug.print("Derivative Values " + node.getToken() + ":  ");
				double[] returnDoubles = (double[]) returnValue;
				for (int j = 0; j < returnDoubles.length; ++j)
					Debug.print(returnDoubles[j] + ",");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("VARIABLE")) {

			// store name of variable
			String t = node.getToken();
			// The variable name is the token minus its first character; the error text in
			// calculateRelational puts a "$" back in front of it.
			returnValue = t.substring(1, t.length());

			// make sure the given variable is included in the list of variables
			boolean found = false;
			// With a null variable list, found stays false, so any variable reference throws.
			if (variables != null) {
				for (int j = 0; j < variables.length; ++j)
					if (variables[j].equals(returnValue)) {
						found = true;
						break;
					}
			}
			if (!found)
				throw new Exception("Variable " + returnValue + " is undefined.");
			// Unlike the other branches, this returns a String, which only calculateRelational
			// accepts as an operand.
			if (Debug.file != null)
				Debug.println("Variable:  " + returnValue);

		} else if (node.isUsed() && nodeType.equals("TIME")) {

			// The time of each state is collected into a per-state array, so time can be compared
			// or combined like any other numeric expression.
			double[] temp = new double[trace.numStates()];
			for (int i = 0; i < trace.numStates(); ++i)
				temp[i] = trace.getState(i).getTime();
			returnValue = temp;

			if (Debug.file != null) {
				Debug.print("Time:  ");
				for (int i = 0; i < temp.length; ++i)
					Debug.print(temp[i] + ",");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("BOOLEAN")) {

			// store boolean constants as an array of boolean ConstraintVariables
			ConstraintVariables[] newCVs = new ConstraintVariables[trace.numStates()];

			// set all states to false (if false or invalid token) or true
			if (node.getToken().toLowerCase().equals("true")) {
				// The token match is case-insensitive, so "TRUE" and "True" both give an all-true
				// constant; any other token gives all-false.
				for (int i = 0; i < newCVs.length; ++i)
					newCVs[i] = new ConstraintVariables(variables, true);

			} else {
				for (int i = 0; i < newCVs.length; ++i)
					newCVs[i] = new ConstraintVariables(variables, false);

			}
			returnValue = newCVs;

			// Debug output reports the constant's value as seen at state 0.
			if (Debug.file != null)
				Debug.println("Boolean:  " + (newCVs[0].areAnyEmpty() ? "false" : "true"));

		} else if (node.isUsed() && (nodeType.equals("MAXFUNCTION1") || nodeType.equals("MAXFUNCTION2"))) {

			// The species name is cut from the token: five leading and two trailing characters for
			// MAXFUNCTION1, four leading and one trailing for MAXFUNCTION2.
			String temp = node.getToken();
			if (nodeType.equals("MAXFUNCTION1"))
				temp = temp.substring(5, temp.length() - 2);
			else
				temp = temp.substring(4, temp.length() - 1);

			// attempt to find species
			int index = -1;
			String[] species = trace.getSpecies();
			for (int i = 0; i < species.length; ++i)
				if (species[i].equals(temp)) {
					index = i;
					break;
				}

			// if species not found, then throw parse exception
			if (index == -1)
				throw new ParseException("Did not find species:  " + temp + ".");

			// get the max evaluated value
			double[] tempArray = new double[trace.numStates()];
			// Concentrations are read straight from each state object rather than through
			// trace.getConcentrations.
			for (int i = 0; i < trace.numStates(); ++i)
				tempArray[i] = trace.getState(i).getConcentrations()[index];
			// The maximum over the whole trace is taken once and then replicated into every state,
			// so the result is a constant per-state array.
			double maxVal = max(tempArray);

			// convert to array of the given max value
			tempArray = new double[trace.numStates()];
			for (int i = 0; i < tempArray.length; ++i)
				tempArray[i] = maxVal;
			returnValue = tempArray;

			if (Debug.file != null)
				Debug.println("Maximum value, " + node.getToken() + ":  " + tempArray[0]);

		} else
			// otherwise, continue down tree
			returnValue = traverseConstraints(node.jjtGetChild(0), trace, variables);

		return returnValue;

	}

	/**
	 * Evaluate the given logic tree on a single trace file for a non-variable
	 * query.
	 * @param node The root node of the parsed logic tree.
	 * @param trace The trace to evaluate the tree on.
	 * @throws Exception If a species cannot be resolved, a variable is used, or the syntax is not recognised.
	 */
	public static Object traverseBooleans(Node node, Trace trace) throws Exception {

		// Same dispatch as traverseConstraints, but every truth value is a plain boolean per state
		// and no variables are accepted. Child count feeds the n-ary AND, OR and arithmetic folds.
		int num = node.jjtGetNumChildren();
		Object returnValue = null;
		String nodeType = node.toString();

		// temporal operators
		if (node.isUsed() && nodeType.equals("UNTIL")) {

			boolean[] LHS = (boolean[]) traverseBooleans(node.jjtGetChild(0), trace);
			boolean[] RHS = (boolean[]) traverseBooleans(node.jjtGetChild(1), trace);

			// do Until
			boolean[] newBools = new boolean[trace.numStates()];

			// The last state takes the right operand's value; the guard keeps an empty trace from
			// indexing -1.
			if (trace.numStates() != 0)
				newBools[trace.numStates() - 1] = RHS[trace.numStates() - 1];

			// Same recurrence as the constraint version: new[j] = (LHS[j] && new[j+1]) || RHS[j].
			// Example: LHS true,false,true and RHS false,false,true give new[2]=true,
			// new[1]=false, new[0]=false.
			for (int j = (trace.numStates() - 2); j >= 0; --j) {

				newBools[j] = LHS[j];

				newBools[j] &= newBools[j + 1];

				newBools[j] |= RHS[j];

			}

			returnValue = newBools;

			if (Debug.file != null) {
				Debug.print("Until:  ");
				for (int j = 0; j < newBools.length; ++j)
					Debug.print((newBools[j]) ? (j + ",") : "");
				Debug.println("");
			}

		} else if (node.isUsed() && (nodeType.equals("IMPLIES1") || nodeType.equals("IMPLIES2"))) {

			boolean[] LHS = (boolean[]) traverseBooleans(node.jjtGetChild(0), trace);
			boolean[] RHS = (boolean[]) traverseBooleans(node.jjtGetChild(1), trace);

			// do IMPLIES
			for (int j = 0; j < trace.numStates(); ++j) {

				// Both child arrays are overwritten in place: LHS is negated, then RHS becomes RHS
				// || !LHS.
				LHS[j] = !LHS[j];
				RHS[j] |= LHS[j];

			}

			// The backward AND makes state j true only if the implication holds from j to the end
			// of the trace.
			for (int j = trace.numStates() - 2; j >= 0; --j)
				RHS[j] &= RHS[j + 1];

			returnValue = RHS;

			if (Debug.file != null) {
				Debug.print("Implication:  ");
				for (int j = 0; j < RHS.length; ++j)
					Debug.print((RHS[j]) ? (j + ",") : "");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("RELEASE")) {

			boolean[] LHS = (boolean[]) traverseBooleans(node.jjtGetChild(0), trace);
			boolean[] RHS = (boolean[]) traverseBooleans(node.jjtGetChild(1), trace);

			// do Release
			boolean[] newBools = new boolean[trace.numStates()];

			if (trace.numStates() != 0)
				newBools[trace.numStates() - 1] = RHS[trace.numStates() - 1];

			// new[j] = (LHS[j] && RHS[j]) || (RHS[j] && new[j+1]). Example: LHS false,true,false
			// and RHS true,true,true give new[2]=true, new[1]=true, new[0]=true.
			for (int j = (trace.numStates() - 2); j >= 0; --j)
				newBools[j] = (LHS[j] & RHS[j]) || (RHS[j] & newBools[j + 1]);

			returnValue = newBools;

			if (Debug.file != null) {
				Debug.print("Release:  ");
				for (int j = 0; j < newBools.length; ++j)
					Debug.print((newBools[j]) ? (j + ",") : "");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("FINALLY")) {

			boolean[] newBools = (boolean[]) traverseBooleans(node.jjtGetChild(0), trace);
			// Backward OR: state j is true if the child is true at j or at any later state.
			for (int j = trace.numStates() - 2; j >= 0; --j)
				newBools[j] |= newBools[j + 1];
			returnValue = newBools;

			if (Debug.file != null) {
				Debug.print("Finally:  ");
				for (int j = 0; j < newBools.length; ++j)
					Debug.print((newBools[j]) ? (j + ",") : "");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("GLOBALLY")) {

			boolean[] newBools = (boolean[]) traverseBooleans(node.jjtGetChild(0), trace);
			// Backward AND: state j is true only if the child is true at j and at every later
			// state.
			for (int j = trace.numStates() - 2; j >= 0; --j)
				newBools[j] &= newBools[j + 1];
			returnValue = newBools;

			if (Debug.file != null) {
				Debug.print("Globally:  ");
				for (int j = 0; j < newBools.length; ++j)
					Debug.print((newBools[j]) ? (j + ",") : "");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("NEXT")) {

			boolean[] newBools = (boolean[]) traverseBooleans(node.jjtGetChild(0), trace);
			// Shift one state earlier; the last state has no successor and is set false when the
			// trace is non-empty.
			for (int j = 0; j < trace.numStates() - 1; ++j)
				newBools[j] = newBools[j + 1];
			if (trace.numStates() > 0)
				newBools[trace.numStates() - 1] = false;
			returnValue = newBools;

			if (Debug.file != null) {
				Debug.print("Next:  ");
				for (int j = 0; j < newBools.length; ++j)
					Debug.print((newBools[j]) ? (j + ",") : "");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("NOT")) {

			boolean[] bools = (boolean[]) traverseBooleans(node.jjtGetChild(0), trace);
			// Negation is done in place on the child's array.
			for (int j = (trace.numStates() - 1); j >= 0; --j)
				bools[j] = !bools[j];
			returnValue = bools;

			if (Debug.file != null) {
				Debug.print("Not:  ");
				for (int j = 0; j < bools.length; ++j)
					Debug.print((bools[j]) ? (j + ",") : "");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("AND")) {

			// Conjunction folds every further child into the first child's array.
			boolean[] oldBools = (boolean[]) traverseBooleans(node.jjtGetChild(0), trace);
			for (int i = 1; i < num; ++i) {
				boolean[] newBools = (boolean[]) traverseBooleans(node.jjtGetChild(i), trace);
				for (int j = (trace.numStates() - 1); j >= 0; --j)
					oldBools[j] &= newBools[j];
			}
			returnValue = oldBools;

			if (Debug.file != null) {
				Debug.print("AND:  ");
				for (int j = 0; j < oldBools.length; ++j)
					Debug.print((oldBools[j]) ? (j + ",") : "");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("OR")) {

			// Disjunction folds every further child into the first child's array the same way.
			boolean[] oldBools = (boolean[]) traverseBooleans(node.jjtGetChild(0), trace);
			for (int i = 1; i < num; ++i) {
				boolean[] newBools = (boolean[]) traverseBooleans(node.jjtGetChild(i), trace);
				for (int j = (trace.numStates() - 1); j >= 0; --j)
					oldBools[j] |= newBools[j];
			}
			returnValue = oldBools;

			if (Debug.file != null) {
				Debug.print("OR:  ");
				for (int j = 0; j < oldBools.length; ++j)
					Debug.print((oldBools[j]) ? (j + ",") : "");
				Debug.println("");
			}

		} else if (node.isUsed()
		        && (nodeType.equals("GT") || nodeType.equals("GTE") || nodeType.equals("LT") || nodeType.equals("LTE")
		                || nodeType.equals("EQUALS") || nodeType.equals("NOTEQUALS"))) {

			// Both operands must evaluate to double[]; a variable operand throws in its own branch
			// before this point.
			double[] LHS = (double[]) traverseBooleans(node.jjtGetChild(0), trace);
			double[] RHS = (double[]) traverseBooleans(node.jjtGetChild(1), trace);

			returnValue = new boolean[trace.numStates()];

			// Comparisons follow Java double semantics. If either side is NaN, every relation is
			// false except NOTEQUALS, which is true.
			for (int i = 0; i < ((boolean[]) returnValue).length; ++i)
				if (nodeType.equals("EQUALS"))
					((boolean[]) returnValue)[i] = LHS[i] == RHS[i];
				else if (nodeType.equals("NOTEQUALS"))
					((boolean[]) returnValue)[i] = LHS[i] != RHS[i];
				else if (nodeType.equals("GT"))
					((boolean[]) returnValue)[i] = LHS[i] > RHS[i];
				else if (nodeType.equals("GTE"))
					((boolean[]) returnValue)[i] = LHS[i] >= RHS[i];
				else if (nodeType.equals("LT"))
					((boolean[]) returnValue)[i] = LHS[i] < RHS[i];
				else if (nodeType.equals("LTE"))
					((boolean[]) returnValue)[i] = LHS[i] <= RHS[i];

			if (Debug.file != null) {
				if (nodeType.equals("EQUALS"))
					Debug.print("Equals:  ");
				else if (nodeType.equals("NOTEQUALS"))
					Debug.print("Not equals:  ");
				else if (nodeType.equals("GT"))
					Debug.print("Greater than:  ");
				else if (nodeType.equals("GTE"))
					Debug.print("Greater than or equal to:  ");
				else if (nodeType.equals("LT"))
					Debug.print("Less than:  ");
				else if (nodeType.equals("LTE"))
					Debug.print("Less than or equal to:  ");

				for (int j = 0; j < ((boolean[]) returnValue).length; ++j)
					Debug.print((((boolean[]) returnValue)[j]) ? (j + ",") : "");
				Debug.println("");
			}

			// operators that compute finite outputs using finite inputs
		} else if (node.isUsed()
		        && (nodeType.equals("ADD") || nodeType.equals("SUBTRACT") || nodeType.equals("MULTIPLY") || nodeType
		                .equals("DIVIDE"))) {

			// Same left fold as in traverseConstraints; calculateArithmetic returns a new array at
			// each step.
			Object LHS = traverseBooleans(node.jjtGetChild(0), trace);

			for (int i = 1; i < num; ++i) {
				Object RHS = traverseBooleans(node.jjtGetChild(i), trace);
				int operation;
				if (nodeType.equals("ADD"))
					operation = 1;
				else if (nodeType.equals("SUBTRACT"))
					operation = 2;
				else if (nodeType.equals("MULTIPLY"))
					operation = 3;
				else if (nodeType.equals("DIVIDE"))
					operation = 4;
				else
					operation = -1;

				LHS = calculateArithmetic(LHS, RHS, operation);
			}

			returnValue = LHS;

			if (Debug.file != null) {
				if (nodeType.equals("ADD"))
					Debug.print("Addition:  ");
				else if (nodeType.equals("SUBTRACT"))
					Debug.print("Subtract:  ");
				else if (nodeType.equals("MULTIPLY"))
					Debug.print("Multiply:  ");
				else if (nodeType.equals("DIVIDE"))
					Debug.print("Divide:  ");

				double[] values = (double[]) returnValue;
				for (int j = 0; j < values.length; ++j)
					Debug.print(values[j] + ",");
				Debug.println("");
			}

			// leaf (operand) nodes
		} else if (node.isUsed() && nodeType.equals("DOUBLE")) {

			// store double array of the given value
			double[] temp = new double[trace.numStates()];
			// The literal is parsed with Double.parseDouble, so a malformed token raises
			// NumberFormatException.
			String tempString = node.getToken();
			double value = Double.parseDouble(tempString);
			for (int j = 0; j < temp.length; ++j)
				temp[j] = value;
			returnValue = temp;

			if (Debug.file != null) {
				Debug.print("Double Value:  ");
				Debug.print(tempString);
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("NEGATIVEDOUBLE")) {

			// The child's array is negated in place.
			double[] temp = (double[]) traverseBooleans(node.jjtGetChild(0), trace);
			for (int j = 0; j < temp.length; ++j)
				temp[j] = -temp[j];
			returnValue = temp;

			if (Debug.file != null) {
				Debug.print("Negated double values:  ");
				for (int j = 0; j < temp.length; ++j)
					Debug.print(temp[j] + ",");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("POSITIVEDOUBLE")) {

			double[] temp = (double[]) traverseBooleans(node.jjtGetChild(0), trace);
			returnValue = temp;

			if (Debug.file != null) {
				Debug.print("Double values:  ");
				for (int j = 0; j < temp.length; ++j)
					Debug.print(temp[j] + ",");
				Debug.println("");
			}

		} else if (node.isUsed() && (nodeType.equals("CONCENTRATION") || nodeType.equals("DERIVATIVE"))) {

			// The species name is extracted from the token exactly as in traverseConstraints.
			String temp = node.getToken();
			if (nodeType.equals("CONCENTRATION"))
				temp = temp.substring(1, temp.length() - 1);
			else
				temp = temp.substring(2, temp.length() - 1);

			// attempt to find species
			int index = -1;
			String[] species = trace.getSpecies();
			for (int j = 0; j < species.length; ++j)
				if (species[j].equals(temp)) {
					index = j;
					break;
				}

			// if species not found, then throw an exception
			if (index == -1)
				throw new Exception("Did not find species:  " + temp + ".");

			// Returns the trace's per-state series for the matched species, either concentrations
			// or derivatives.
			if (nodeType.equals("CONCENTRATION"))
				returnValue = trace.getConcentrations(index);
			else
				returnValue = trace.getDerivatives(index);

			if (Debug.file != null) {
				if (nodeType.equals("CONCENTRATION"))
					Debug.print("Concentration Values " + node.getToken() + ":  ");
				else
					Debug.print("Derivative Values " + node.getToken() + ":  ");
				double[] returnDoubles = (double[]) returnValue;
				for (int j = 0; j < returnDoubles.length; ++j)
					Debug.print(returnDoubles[j] + ",");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("VARIABLE")) {

			// store name of variable
			String t = node.getToken();
			// Boolean evaluation has no variable list, so a used VARIABLE node always ends
			// evaluation with an exception naming it.
			returnValue = t.substring(1, t.length());

			throw new Exception("Variable " + returnValue + " is undefined.");

		} else if (node.isUsed() && nodeType.equals("TIME")) {

			// Per-state times are collected so time can take part in arithmetic and comparisons.
			double[] temp = new double[trace.numStates()];
			for (int i = 0; i < trace.numStates(); ++i)
				temp[i] = trace.getState(i).getTime();
			returnValue = temp;

			if (Debug.file != null) {
				Debug.print("Times:  ");
				for (int i = 0; i < temp.length; ++i)
					Debug.print(temp[i] + ",");
				Debug.println("");
			}

		} else if (node.isUsed() && nodeType.equals("BOOLEAN")) {

			// store boolean constants as an array of booleans
			boolean[] bools = new boolean[trace.numStates()];

			// set all states to false (if false or invalid token) or true
			if (node.getToken().toLowerCase().equals("true")) {
				// Token matching is case-insensitive; any token other than "true" produces all
				// false.
				for (int i = 0; i < bools.length; ++i)
					bools[i] = true;

			} else {
				for (int i = 0; i < bools.length; ++i)
					bools[i] = false;

			}
			returnValue = bools;

			if (Debug.file != null)
				Debug.println("Boolean:  " + (bools[0] ? "true" : "false"));

		} else if (node.isUsed() && (nodeType.equals("MAXFUNCTION1") || nodeType.equals("MAXFUNCTION2"))) {

			// The token is trimmed with the same offsets as in traverseConstraints.
			String temp = node.getToken();
			if (nodeType.equals("MAXFUNCTION1"))
				temp = temp.substring(5, temp.length() - 2);
			else
				temp = temp.substring(4, temp.length() - 1);

			// attempt to find species
			int index = -1;
			String[] species = trace.getSpecies();
			for (int i = 0; i < species.length; ++i)
				if (species[i].equals(temp)) {
					index = i;
					break;
				}

			// if species not found, then throw parse exception
			if (index == -1)
				throw new ParseException("Did not find species:  " + temp + ".");

			// get the max evaluated value
			double[] tempArray = new double[trace.numStates()];
			// The concentration column for the matched species is gathered so its maximum can be
			// taken.
			for (int i = 0; i < trace.numStates(); ++i)
				tempArray[i] = trace.getState(i).getConcentrations()[index];
			// The maximum is replicated into every state to form a constant array.
			double maxVal = max(tempArray);

			// convert to array of the given max value
			tempArray = new double[trace.numStates()];
			for (int i = 0; i < tempArray.length; ++i)
				tempArray[i] = maxVal;
			returnValue = tempArray;

			if (Debug.file != null)
				Debug.println("Maximum value, " + node.getToken() + ":  " + tempArray[0]);

		} else
			// otherwise, continue down tree
			returnValue = traverseBooleans(node.jjtGetChild(0), trace);

		return returnValue;

	}

	private static double max(double[] vals) {

		// Expects at least one element. Starting from vals[0] means a NaN in the first slot stays
		// the result, because max < x is false when max is NaN; a later NaN is never chosen.
		double max = vals[0];
		for (int i = 1; i < vals.length; ++i)
			if (max < vals[i])
				max = vals[i];
		return max;

	}

	// helper method for calculating relational logic
	private static ConstraintVariables[] calculateRelational(Object a, Object b, int relation,
	        String[] variableNames) throws Exception {

		// common case of two double [], relation is trivial, and can be quickly
		// solved
		if (a instanceof double[] && b instanceof double[]) {

			// Fast path: two numeric operands give each state either the all-true or the all-false
			// ConstraintVariables, with no variable range involved.
			ConstraintVariables[] variables = new ConstraintVariables[((double[]) a).length];

			for (int i = 0; i < ((double[]) a).length; ++i) {

				boolean result = true;

				if (relation == 1)
					result = ((double[]) a)[i] == ((double[]) b)[i];
				else if (relation == 2)
					result = ((double[]) a)[i] != ((double[]) b)[i];
				else if (relation == 3)
					result = ((double[]) a)[i] > ((double[]) b)[i];
				else if (relation == 4)
					result = ((double[]) a)[i] >= ((double[]) b)[i];
				else if (relation == 5)
					result = ((double[]) a)[i] < ((double[]) b)[i];
				else if (relation == 6)
					result = ((double[]) a)[i] <= ((double[]) b)[i];

				variables[i] = new ConstraintVariables(variableNames, result);

			}

			return variables;

		}
		double[] doubleValues = null;
		String variableName = null;
		// With the number on the left and the variable on the right, the operands are swapped and
		// the ordering relations mirrored, e.g. 5 > $x becomes $x < 5. Codes 1 and 2 are symmetric
		// and stay unchanged.
		if (a instanceof double[] && b instanceof String) {
			variableName = (String) b;
			doubleValues = (double[]) a;

			// reverse the LHS and RHS relational operator
			if (relation == 3)
				relation = 5;
			else if (relation == 4)
				relation = 6;
			else if (relation == 5)
				relation = 3;
			else if (relation == 6)
				relation = 4;
		} else if (a instanceof String && b instanceof double[]) {
			variableName = (String) a;
			doubleValues = (double[]) b;
		} else {

			// Any other operand combination, such as two variables or a ConstraintVariables array,
			// is rejected with a message that rebuilds the expression, putting "$" back before
			// variable names.
			String errorString = "Unrecognised syntax:  ";
			errorString += (((a instanceof String) ? ("$" + a) : a) + " ");

			if (relation == 1)
				errorString += "=";
			else if (relation == 2)
				errorString += "!=";
			else if (relation == 3)
				errorString += ">";
			else if (relation == 4)
				errorString += ">=";
			else if (relation == 5)
				errorString += "<";
			else if (relation == 6)
				errorString += "<=";

			errorString += (" " + (((b instanceof String) ? ("$" + b) : b)));

			throw new Exception(errorString);

		}

		ConstraintVariables[] cvs = new ConstraintVariables[doubleValues.length];

		for (int i = 0; i < doubleValues.length; ++i) {

			// Each state gets its own ConstraintVariables, built from the variable name list,
			// before one variable is constrained.
			cvs[i] = new ConstraintVariables(variableNames);

			// The bound is truncated toward zero by the int cast, so 2.7 becomes 2 and -1.5
			// becomes -1.
			int val = (int) doubleValues[i];
			// Equality passes the same integer as both bounds.
			if (relation == 1) {
				cvs[i].setVariable(variableName, val, val, false);
			} else if (relation == 2) {
				// Not-equals builds the equality constraint and then complements just that
				// variable.
				cvs[i].setVariable(variableName, val, val, false);
				cvs[i].complementVariable(variableName);
			} else if (relation == 3) {
				// A strict comparison becomes a non-strict one by shifting the bound: $x > 2.7
				// truncates to 2 and passes 3 as the lower bound, with -1 and true in the
				// remaining arguments as in the >= case.
				cvs[i].setVariable(variableName, val + 1, -1, true);
			} else if (relation == 4) {
				cvs[i].setVariable(variableName, val, -1, true);
			} else if (relation == 5) {
				// For $x < 3 the call passes 0 and 2, the same shape as $x <= 2.
				cvs[i].setVariable(variableName, 0, val - 1, false);
			} else if (relation == 6) {
				cvs[i].setVariable(variableName, 0, val, false);
			}

		}

		return cvs;

	}

	// helper method for calculating arithmetic
	private static double[] calculateArithmetic(Object a, Object b, int operation) throws ParseException {

		// Arithmetic is element-wise and follows IEEE double rules, so x/0 gives Infinity, or NaN
		// when x is 0.
		if (a instanceof double[] && b instanceof double[]) {

			// The result length follows the left operand; both operands are expected to span the
			// same states.
			double[] result = new double[((double[]) a).length];

			for (int i = 0; i < ((double[]) a).length; ++i) {

				if (operation == 1)
					result[i] = ((double[]) a)[i] + ((double[]) b)[i];
				else if (operation == 2)
					result[i] = ((double[]) a)[i] - ((double[]) b)[i];
				else if (operation == 3)
					result[i] = ((double[]) a)[i] * ((double[]) b)[i];
				else if (operation == 4)
					result[i] = ((double[]) a)[i] / ((double[]) b)[i];

			}

			return result;

		}
		String errorString = "Unrecognised syntax:  ";
		// For the error message, a String operand is shown with a "$" prefix and any other operand
		// is cast to double[] and shown by its first element.
		errorString += (((a instanceof String) ? ("$" + a) : ((double[]) a)[0]) + " ");

		if (operation == 1)
			errorString += "+";
		else if (operation == 2)
			errorString += "-";
		else if (operation == 3)
			errorString += "*";
		else if (operation == 4)
			errorString += "/";

		errorString += (" " + (((b instanceof String) ? ("$" + b) : ((double[]) b)[0])));

		// A mismatch raises ParseException, which the callers propagate through their throws
		// Exception clauses.
		throw new ParseException(errorString);

	}

}
