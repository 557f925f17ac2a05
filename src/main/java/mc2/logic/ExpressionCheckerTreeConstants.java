/*
 * Defines integer ids, from 0 to 31, for the kinds of node in the expression tree, together with
 * jjtNodeName, which holds each kind's readable name at the index equal to its id.
 */
package mc2.logic;

public interface ExpressionCheckerTreeConstants
{
  public int JJTGETTREE = 0;
  public int JJTEXPR = 1;
  public int JJTOR = 2;
  public int JJTAND = 3;
  public int JJTNOT = 4;
  public int JJTIMPLIES1 = 5;
  public int JJTIMPLIES2 = 6;
  public int JJTUNTIL = 7;
  public int JJTRELEASE = 8;
  public int JJTNEXT = 9;
  public int JJTFINALLY = 10;
  public int JJTGLOBALLY = 11;
  public int JJTEQUALS = 12;
  public int JJTNOTEQUALS = 13;
  public int JJTLT = 14;
  public int JJTLTE = 15;
  public int JJTGT = 16;
  public int JJTGTE = 17;
  public int JJTADD = 18;
  public int JJTSUBTRACT = 19;
  public int JJTMULTIPLY = 20;
  public int JJTDIVIDE = 21;
  public int JJTNEGATIVEDOUBLE = 22;
  public int JJTPOSITIVEDOUBLE = 23;
  public int JJTCONCENTRATION = 24;
  public int JJTDERIVATIVE = 25;
  public int JJTVARIABLE = 26;
  public int JJTMAXFUNCTION1 = 27;
  public int JJTMAXFUNCTION2 = 28;
  public int JJTBOOLEAN = 29;
  public int JJTTIME = 30;
  public int JJTDOUBLE = 31;


  /**
   * Indexed by node id, so its order must match the constants above: JJTUNTIL is 7 and entry 7 is
   * "UNTIL". Adding a kind needs both a new id and a name at that position.
   */
  public String[] jjtNodeName = {
    "getTree",
    "EXPR",
    "OR",
    "AND",
    "NOT",
    "IMPLIES1",
    "IMPLIES2",
    "UNTIL",
    "RELEASE",
    "NEXT",
    "FINALLY",
    "GLOBALLY",
    "EQUALS",
    "NOTEQUALS",
    "LT",
    "LTE",
    "GT",
    "GTE",
    "ADD",
    "SUBTRACT",
    "MULTIPLY",
    "DIVIDE",
    "NEGATIVEDOUBLE",
    "POSITIVEDOUBLE",
    "CONCENTRATION",
    "DERIVATIVE",
    "VARIABLE",
    "MAXFUNCTION1",
    "MAXFUNCTION2",
    "BOOLEAN",
    "TIME",
    "DOUBLE",
  };
}
