package mc2.logic;

/**
 * Token literal values.
 */
public interface ExpressionCheckerConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int DOUBLE = 6;
  /** RegularExpression Id. */
  int CONCENTRATION = 7;
  /** RegularExpression Id. */
  int MAXFUNCTION1 = 8;
  /** RegularExpression Id. */
  int MAXFUNCTION2 = 9;
  /** RegularExpression Id. */
  int DERIVATIVE = 10;
  /** RegularExpression Id. */
  int VARIABLE = 11;
  /** RegularExpression Id. */
  int TIME = 12;
  /** RegularExpression Id. */
  int BOOLEAN = 13;
  /** RegularExpression Id. */
  int DIGIT = 14;
  /** RegularExpression Id. */
  int OR = 15;
  /** RegularExpression Id. */
  int AND = 16;
  /** RegularExpression Id. */
  int NOT = 17;
  /** RegularExpression Id. */
  int EQUALS = 18;
  /** RegularExpression Id. */
  int NOTEQUALS = 19;
  /** RegularExpression Id. */
  int LT = 20;
  /** RegularExpression Id. */
  int GT = 21;
  /** RegularExpression Id. */
  int GTE = 22;
  /** RegularExpression Id. */
  int LTE = 23;
  /** RegularExpression Id. */
  int IMPLIES1 = 24;
  /** RegularExpression Id. */
  int IMPLIES2 = 25;
  /** RegularExpression Id. */
  int ADD = 26;
  /** RegularExpression Id. */
  int SUBTRACT = 27;
  /** RegularExpression Id. */
  int MULTIPLY = 28;
  /** RegularExpression Id. */
  int DIVIDE = 29;
  /** RegularExpression Id. */
  int UNTIL = 30;
  /** RegularExpression Id. */
  int RELEASE = 31;
  /** RegularExpression Id. */
  int NEXT = 32;
  /** RegularExpression Id. */
  int FINALLY = 33;
  /** RegularExpression Id. */
  int GLOBALLY = 34;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\"(\"",
    "\")\"",
    "\" \"",
    "\"\\r\"",
    "\"\\t\"",
    "<DOUBLE>",
    "<CONCENTRATION>",
    "<MAXFUNCTION1>",
    "<MAXFUNCTION2>",
    "<DERIVATIVE>",
    "<VARIABLE>",
    "<TIME>",
    "<BOOLEAN>",
    "<DIGIT>",
    "\"V\"",
    "\"^\"",
    "\"\\u00ac\"",
    "\"=\"",
    "\"!=\"",
    "\"<\"",
    "\">\"",
    "\">=\"",
    "\"<=\"",
    "\"=>\"",
    "\"->\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"U\"",
    "\"R\"",
    "\"X\"",
    "\"F\"",
    "\"G\"",
  };

}
