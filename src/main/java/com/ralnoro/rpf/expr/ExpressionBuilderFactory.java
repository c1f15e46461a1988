/*
 * Parses, builds and writes the rule expressions of the class comment: comparisons of variables,
 * numbers and the missing value, joined by && and ||. One Builder serves as both the expression
 * builder and the reader of variables and levels. Parser reads text by recursive descent, with one
 * method per grammar rule, all moving one shared cursor and building nodes through that Builder.
 * Primitive and Expression nodes write themselves back to text through getExpressionString, adding
 * parentheses where the operators' precedence needs them and writing numbers, names and levels in
 * the forms the parser reads.
 */
package com.ralnoro.rpf.expr;

import com.ralnoro.rpf.data.Level;
import com.ralnoro.rpf.exception.ParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gives the builder and reader of rule expressions and parses their text. The text of an expression is:
 * <pre>
 *   or         := and ( "||" and )*
 *   and        := operand ( "&amp;&amp;" operand )*
 *   operand    := "(" or ")" | primitive comparison primitive
 *   comparison := "==" | "!=" | "&lt;" | "&lt;=" | "&gt;" | "&gt;="
 *   primitive  := variable | number | "."          (the missing value)
 *   variable   := "$" name [ "{" level ( "," level )* "}" ]
 *   name       := letters, digits and "_", or any text in double quotes ("" for a quote)
 *   level      := "[" dimension "].[" hierarchy "].[" level "]"   ("]]" for a "]")
 * </pre>
 * for example <code>$Revenue{[Place].[Place].[Region]} &gt;= 10 &amp;&amp; $Revenue{[Place].[Place].[Region]}
 * &lt;= $Cost</code>.
 */
public final class ExpressionBuilderFactory {

    /**
     * One instance serves both getters, since Builder holds no state.
     */
    private static final Builder BUILDER = new Builder();

    private ExpressionBuilderFactory() {
    }

    public static ExpressionBuilderInterface getExpressionBuilder() {
        return BUILDER;
    }

    public static ExpressionUtilInterface getExpressionUtil() {
        return BUILDER;
    }

    /**
     * @param text an expression's text.
     * @return the expression.
     * @throws ParseException when the text is not a well-formed expression.
     */
    public static ExpressionInterface createExpression(String text) throws ParseException {
        // A null text fails at position 0 before a parser is made.
        if (text == null) {
            throw new ParseException("No expression text", 0);
        }
        Parser p = new Parser(text);
        ExpressionInterface e = p.or();
        p.skipBlanks();
        // After the top rule only blanks may remain: for "$a == 1 )" the or rule stops at ")", and
        // this fails at position 8, where the ")" stands.
        if (p.at < text.length()) {
            throw p.error("Unexpected text");
        }
        return e;
    }

    // ------------------------------------------------------------------ elements

    /** A variable, a number or the missing value. */
    static final class Primitive implements PrimitiveInterface {
        final int type;
        final String name;
        final Double number;
        final List levels;

        Primitive(int type, String name, Double number, List levels) {
            this.type = type;
            this.name = name;
            this.number = number;
            // The levels are copied, so later changes to the caller's list do not reach the node,
            // and null becomes an empty list.
            this.levels = levels == null ? new ArrayList() : new ArrayList(levels);
        }

        public int getType() {
            return type;
        }

        public boolean hasChildren() {
            return false;
        }

        public String getName() {
            // For a number this gives the written form, so 3.0 gives "3".
            return type == TYPE_VARIABLE ? name : type == TYPE_MISSING ? "." : numberText(number);
        }

        public String getExpressionString() throws SerializationException {
            if (type == TYPE_MISSING) {
                return ".";
            }
            if (type == TYPE_NUMBER) {
                // NaN and infinities are refused because the parser's number scan takes only
                // digits, '.', 'e', 'E' and signs, so their text could not be read back.
                if (number == null || number.isNaN() || number.isInfinite()) {
                    throw new SerializationException("Not a number that can be written: " + number);
                }
                return numberText(number);
            }
            if (name == null || name.length() == 0) {
                throw new SerializationException("A variable has no name");
            }
            StringBuffer sb = new StringBuffer("$");
            // A name that is an ASCII identifier is written bare. Any other name is quoted, with
            // each quote doubled: net rev becomes "net rev" and a"b becomes "a""b".
            sb.append(name.matches("[A-Za-z_][A-Za-z0-9_]*") ? name : "\"" + name.replace("\"", "\"\"") + "\"");
            for (int i = 0; i < levels.size(); i++) {
                Level l = (Level) levels.get(i);
                // The first level opens the brace and later ones are separated by commas. The
                // closing brace is added only when there is at least one level.
                sb.append(i == 0 ? "{" : ",").append(bracket(l.getDimension())).append('.')
                        .append(bracket(l.getHierarchy())).append('.').append(bracket(l.getLevel()));
            }
            return levels.isEmpty() ? sb.toString() : sb.append('}').toString();
        }

        private static String bracket(String s) {
            // A "]" inside a part is doubled as the parser expects, so A]B is written as [A]]B]; a
            // null part is written as [null].
            return "[" + String.valueOf(s).replace("]", "]]") + "]";
        }

        private static String numberText(Double d) {
            double v = d.doubleValue();
            // Whole values below 1e15 in magnitude lose their fraction, so 3.0 gives "3" and -2.0
            // gives "-2", and in that range the cast to long is exact. 2.5 stays "2.5" and 1e15
            // gives "1.0E15", which the parser also reads.
            return v == Math.rint(v) && Math.abs(v) < 1e15 ? String.valueOf((long) v) : String.valueOf(v);
        }

        public String toString() {
            // toString never throws: a node that cannot be written shows the error message
            // instead.
            try {
                return getExpressionString();
            } catch (SerializationException e) {
                return e.getMessage();
            }
        }
    }

    /** An operator and its operands. */
    static final class Expression implements ExpressionInterface {
        final String operator;
        final ExpressionElementInterface left;
        final ExpressionElementInterface right;

        Expression(String operator, ExpressionElementInterface left, ExpressionElementInterface right) {
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        public int getType() {
            return TYPE_EXPRESSION;
        }

        public boolean hasChildren() {
            return true;
        }

        public String getOperator() {
            return operator;
        }

        public ExpressionElementInterface getLeftExpression() {
            return left;
        }

        public ExpressionElementInterface getRightExpression() {
            return right;
        }

        /** @return 1 for ||, 2 for &amp;&amp;, 3 for a comparison or parentheses. */
        int precedence() {
            // Operators are compared by identity. This holds because every Expression built in
            // this file gets a string literal or an element of COMPARISONS, and equal literals are
            // one interned object. Parenthesis nodes and comparisons share level 3.
            return operator == "||" ? 1 : operator == "&&" ? 2 : 3;
        }

        public String getExpressionString() throws SerializationException {
            // A parenthesis node has only a left operand, and every other operator needs both.
            if (left == null || (right == null && operator != "(")) {
                throw new SerializationException("The operator " + operator + " lacks an operand");
            }
            if (operator == "(") {
                return "(" + left.getExpressionString() + ")";
            }
            // an operand that binds less tightly than this operator, or as tightly on the right, keeps its grouping
            return operand(left, false) + " " + operator + " " + operand(right, true);
        }

        private String operand(ExpressionElementInterface e, boolean onRight) throws SerializationException {
            String s = e.getExpressionString();
            if (e instanceof Expression) {
                int p = ((Expression) e).precedence();
                // For example or(a, or(b, c)) is written "a || (b || c)", while or(or(a, b), c) is
                // written "a || b || c", and and(or(a, b), c) is written "(a || b) && c". Level 3
                // is never wrapped, since the builder's comparisons take primitives and
                // parenthesis nodes write their own parentheses.
                if (p < precedence() || (onRight && p == precedence() && p < 3)) {
                    return "(" + s + ")";
                }
            }
            return s;
        }

        public String toString() {
            try {
                return getExpressionString();
            } catch (SerializationException e) {
                return e.getMessage();
            }
        }
    }

    // ------------------------------------------------------------------ builder and reader

    /** Builds expressions and reads their variables. */
    static final class Builder implements ExpressionBuilderInterface, ExpressionUtilInterface {

        public PrimitiveInterface newVariable(String name, List levels) {
            return new Primitive(ExpressionElementInterface.TYPE_VARIABLE, name, null, levels);
        }

        public PrimitiveInterface newNumber(Double value) {
            return new Primitive(ExpressionElementInterface.TYPE_NUMBER, null, value, null);
        }

        public PrimitiveInterface newMissing() {
            return new Primitive(ExpressionElementInterface.TYPE_MISSING, null, null, null);
        }

        public ExpressionInterface eq(PrimitiveInterface left, PrimitiveInterface right) {
            return new Expression("==", left, right);
        }

        public ExpressionInterface ne(PrimitiveInterface left, PrimitiveInterface right) {
            return new Expression("!=", left, right);
        }

        public ExpressionInterface lt(PrimitiveInterface left, PrimitiveInterface right) {
            return new Expression("<", left, right);
        }

        public ExpressionInterface le(PrimitiveInterface left, PrimitiveInterface right) {
            return new Expression("<=", left, right);
        }

        public ExpressionInterface gt(PrimitiveInterface left, PrimitiveInterface right) {
            return new Expression(">", left, right);
        }

        public ExpressionInterface ge(PrimitiveInterface left, PrimitiveInterface right) {
            return new Expression(">=", left, right);
        }

        public ExpressionInterface and(ExpressionInterface left, ExpressionInterface right) {
            return new Expression("&&", left, right);
        }

        public ExpressionInterface or(ExpressionInterface left, ExpressionInterface right) {
            return new Expression("||", left, right);
        }

        public ExpressionInterface paren(ExpressionInterface inner) {
            return new Expression("(", inner, null);
        }

        /**
         * Gathers the levels of every variable, left operand before right, each level once,
         * because Level.equals compares unique names: $a{[P].[P].[R]} == $b{[P].[P].[R]} gives a
         * single level.
         */
        public List getLevels(ExpressionElementInterface element) {
            List levels = new ArrayList();
            collectLevels(element, levels);
            return levels;
        }

        private static void collectLevels(ExpressionElementInterface e, List levels) {
            if (e instanceof Primitive) {
                for (Iterator it = ((Primitive) e).levels.iterator(); it.hasNext();) {
                    Object l = it.next();
                    if (!levels.contains(l)) {
                        levels.add(l);
                    }
                }
            } else if (e instanceof Expression) {
                collectLevels(((Expression) e).left, levels);
                collectLevels(((Expression) e).right, levels);
            }
        }

        public PrimitiveInterface getVariable(ExpressionElementInterface element) {
            // Null input and any element that is not a variable both give null.
            return element != null && element.getType() == ExpressionElementInterface.TYPE_VARIABLE
                    ? (PrimitiveInterface) element : null;
        }
    }

    // ------------------------------------------------------------------ parser

    /** Reads the text of an expression, by the grammar of the class comment. */
    static final class Parser {
        /**
         * Two-character operators come before their one-character prefixes, so "<=" is not read as
         * "<" followed by the text "=".
         */
        private static final String[] COMPARISONS = { "==", "!=", "<=", ">=", "<", ">" };

        final String text;
        /**
         * The cursor is shared by every parse method, and each leaves it just after the text it
         * consumed.
         */
        int at;

        Parser(String text) {
            this.text = text;
        }

        ParseException error(String what) {
            // The position reported is wherever the cursor stands when the error is made.
            return new ParseException(what + " at position " + at + " of \"" + text + "\"", at);
        }

        void skipBlanks() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private boolean take(String token) {
            // Blanks are skipped even when the token then fails to match, and the cursor stays
            // past them.
            skipBlanks();
            if (text.startsWith(token, at)) {
                at += token.length();
                return true;
            }
            return false;
        }

        ExpressionInterface or() throws ParseException {
            // or takes its operands from and, so && binds tighter than ||. Chains fold to the
            // left: a || b || c becomes or(or(a, b), c).
            ExpressionInterface e = and();
            while (take("||")) {
                e = BUILDER.or(e, and());
            }
            return e;
        }

        private ExpressionInterface and() throws ParseException {
            ExpressionInterface e = operand();
            while (take("&&")) {
                e = BUILDER.and(e, operand());
            }
            return e;
        }

        private ExpressionInterface operand() throws ParseException {
            // A primitive never starts with "(", so a leading "(" always opens a group, which is
            // kept as a parenthesis node.
            if (take("(")) {
                ExpressionInterface inner = or();
                if (!take(")")) {
                    throw error("Expected \")\"");
                }
                return BUILDER.paren(inner);
            }
            PrimitiveInterface left = primitive();
            skipBlanks();
            for (int i = 0; i < COMPARISONS.length; i++) {
                // The operator is looked for right after the first primitive, so a lone primitive
                // such as "$a" fails below.
                if (take(COMPARISONS[i])) {
                    return new Expression(COMPARISONS[i], left, primitive());
                }
            }
            throw error("Expected a comparison operator");
        }

        private PrimitiveInterface primitive() throws ParseException {
            skipBlanks();
            if (at >= text.length()) {
                throw error("Expected a variable, a number or \".\"");
            }
            char c = text.charAt(at);
            if (c == '$') {
                at++;
                String name = name();
                List levels = null;
                // The brace must follow the name directly: in "$a {" it is left unread, and the
                // operator check in operand then fails.
                if (at < text.length() && text.charAt(at) == '{') {
                    at++;
                    levels = new ArrayList();
                    do {
                        levels.add(level());
                    } while (take(","));
                    if (!take("}")) {
                        throw error("Expected \"}\"");
                    }
                }
                return BUILDER.newVariable(name, levels);
            }
            int start = at;
            if (c == '-' || c == '+') {
                at++;
            }
            // The scan takes digits, '.', 'e' and 'E', and a sign only right after an e or E, so
            // "-1.5e-3" is taken whole. A lone "." is the missing value, and any other text must
            // then parse as a Double.
            while (at < text.length() && (Character.isDigit(text.charAt(at)) || ".eE".indexOf(text.charAt(at)) >= 0
                    || ((text.charAt(at) == '-' || text.charAt(at) == '+') && "eE".indexOf(text.charAt(at - 1)) >= 0))) {
                at++;
            }
            String number = text.substring(start, at);
            if (number.equals(".")) {
                return BUILDER.newMissing();
            }
            try {
                return BUILDER.newNumber(Double.valueOf(number));
            } catch (NumberFormatException e) {
                // The cursor goes back to the primitive's start so the error points at it, as for
                // "x", "e" or "1.2.3".
                at = start;
                throw error("Expected a variable, a number or \".\"");
            }
        }

        private String name() throws ParseException {
            // In a quoted name a doubled quote stands for one quote, so the text "a""b" gives a"b.
            // Blanks and any other character may appear between the quotes.
            if (at < text.length() && text.charAt(at) == '"') {
                StringBuffer sb = new StringBuffer();
                for (at++; at < text.length(); at++) {
                    if (text.charAt(at) == '"') {
                        if (at + 1 < text.length() && text.charAt(at + 1) == '"') {
                            at++;
                        } else {
                            at++;
                            return sb.toString();
                        }
                    }
                    sb.append(text.charAt(at));
                }
                throw error("Unclosed quoted name");
            }
            int start = at;
            // Unquoted names use Character.isLetterOrDigit, so non-ASCII letters and a leading
            // digit are read here.
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) {
                at++;
            }
            if (at == start) {
                throw error("Expected a variable name");
            }
            return text.substring(start, at);
        }

        private Level level() throws ParseException {
            String[] parts = new String[3];
            for (int i = 0; i < 3; i++) {
                if (i > 0 && !take(".")) {
                    throw error("Expected \".\" in a level name");
                }
                // Blanks are skipped before each "." and "[", but not inside the brackets, where
                // every character is kept and "]]" stands for "]": [A]]B] gives A]B.
                if (!take("[")) {
                    throw error("Expected \"[\" in a level name");
                }
                StringBuffer sb = new StringBuffer();
                while (true) {
                    if (at >= text.length()) {
                        throw error("Unclosed \"[\" in a level name");
                    }
                    char c = text.charAt(at++);
                    if (c == ']') {
                        if (at < text.length() && text.charAt(at) == ']') {
                            at++;
                        } else {
                            break;
                        }
                    }
                    sb.append(c);
                }
                parts[i] = sb.toString();
            }
            return new Level(parts[0], parts[1], parts[2]);
        }
    }
}
