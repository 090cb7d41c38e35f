package com.inet.xportal.rule.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import org.apache.shiro.util.StringUtils;

public class Expression {

	/** Precedence value which signifies a unary operator. */
	public static final int OPERATOR_PRECEDENCE_UNARY            = 60;
	public static final int OPERATOR_PRECEDENCE_EQUALITY         =  7;
	public static final int OPERATOR_PRECEDENCE_COMPARISON       = 10;
	public static final int OPERATOR_PRECEDENCE_OR			     =  2;
	public static final int OPERATOR_PRECEDENCE_AND              =  4;
	public static final int OPERATOR_PRECEDENCE_POWER            = 40;
	public static final int OPERATOR_PRECEDENCE_MULTIPLICATIVE   = 30;
	public static final int OPERATOR_PRECEDENCE_ADDITIVE         = 20;


	/** All characters that occur in the expression that are valid for the first character of a variable. */
	private String firstVarChars = "_#$";
	/** All characters that are valid in a variable name after its first character. */
	private String varChars = "_.";
	/** The expression string. */
	private final String expression;
	private List<Token> ftoken = null;
	private Map<String, Expression.Operator> operators = new TreeMap<String, Expression.Operator>(String.CASE_INSENSITIVE_ORDER);
	private Map<String, Expression.LazyFunction> functions = new TreeMap<String, Expression.LazyFunction>(String.CASE_INSENSITIVE_ORDER);
	public static class ExpressionException extends RuntimeException {
		private static final long serialVersionUID = 2654129217333901251L;
		public  ExpressionException(String message) {
			super(message);
		}
	}

	private class Tokenizer implements Iterator<Expression.Token> {
		/** Actual position in expression string. */
		private int pos = 0;
		/** The original input expression string. */
		private String input;
		/** The previous token or <code>null</code> if none. */
		private Expression.Token previousToken;

		public Tokenizer(String input) {
			this.input = input.trim();
		}

		@Override
		public boolean hasNext() {
			return (pos < input.length());
		}

		/**
		 * Peek at the next character, without advancing the iterator.
		 * @return The next character or character 0, if at end of string.
		 */
		private char peekNextChar() {
			if (pos < (input.length() - 1)) {
				return input.charAt(pos + 1);
			} else {
				return 0;
			}
		}

		private boolean isHexDigit(char c) {
			return ((c == 'x') || (c == 'X') || ((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'f')) || ((c >= 'A') && (c <= 'F')));
		}

		@Override
		public Expression.Token next() {
			Expression.Token token = new Expression.Token();

			if (pos >= input.length()) {
				return previousToken = null;
			}
			char ch = input.charAt(pos);
			while (Character.isWhitespace(ch) && pos < input.length()) {
				ch = input.charAt(++pos);
			}
			token.pos = pos;

			boolean isHex = false;

            if (Character.isDigit(ch) || (ch == Expression.decimalSeparator && Character.isDigit(peekNextChar()))) {
				if (ch == '0' && (peekNextChar() == 'x' || peekNextChar() == 'X')) {
					isHex = true;
				}
				while ((isHex && isHexDigit(ch)) ||
						(Character.isDigit(ch) || ch == Expression.decimalSeparator
								|| ch == 'e' || ch == 'E'
								|| (ch == Expression.minusSign && token.length() > 0 && ('e' == token.charAt(token.length()-1) || 'E' == token.charAt(token.length()-1)))
								|| (ch == '+' && token.length() > 0 && ('e' == token.charAt(token.length()-1) || 'E' == token.charAt(token.length()-1)))
								) && (pos < input.length())) {
					token.append(input.charAt(pos++));
					ch = pos == input.length() ? 0 : input.charAt(pos);
				}
                token.type = isHex ? Expression.TokenType.HEX_LITERAL : Expression.TokenType.LITERAL;
            }
            // Parse strings, enclosed in "double quotes"
            else if(ch == '"') {
                pos++;
                // A quote right after a string token is that string's closing quote
                if( previousToken != null && previousToken.type == Expression.TokenType.STRINGPARAM ) {
                    return next();
                }
                ch = pos == input.length() ? 0 : input.charAt(pos);

                while (ch != '"') {
                    if (pos >= input.length()) {
                        throw new ExpressionException("Unterminated string at character position " + token.pos);
                    }
                    token.append(input.charAt(pos++));
                    ch = pos == input.length() ? 0 : input.charAt(pos);
                }

                token.type = Expression.TokenType.STRINGPARAM;
            }
			else if (Character.isLetter(ch) || (firstVarChars.indexOf(ch) >= 0)) {
				while ((Character.isLetter(ch) || Character.isDigit(ch) || (varChars.indexOf(ch) >= 0) || (token.length() == 0 && (firstVarChars.indexOf(ch) >= 0)))
						&& (pos < input.length())) {
					token.append(input.charAt(pos++));
					ch = pos == input.length() ? 0 : input.charAt(pos);
				}
				// Remove optional white spaces after function or variable name
				if (ch == ' ') {
					while (ch == ' ' && (pos < input.length())) {
						ch = input.charAt(pos++);
					}
					pos--;
				}
				token.type = ch == '(' ? Expression.TokenType.FUNCTION : Expression.TokenType.VARIABLE;
			} else if (ch == '(' || ch == ')' || ch == ',') {
				if (ch == '(') {
					token.type = Expression.TokenType.OPEN_PAREN;
				}
				else if (ch == ')') {
					token.type = Expression.TokenType.CLOSE_PAREN;
				}
				else {
					token.type = Expression.TokenType.COMMA;
				}
				token.append(ch);
				pos++;
			} else {
				String greedyMatch = "";
				int initialPos = pos;
				ch = input.charAt(pos);
				int validOperatorSeenUntil = -1;
				while (!Character.isLetter(ch) && !Character.isDigit(ch) && (firstVarChars.indexOf(ch) < 0) && !Character.isWhitespace(ch) && ch != '(' && ch != ')' && ch != ',' && (pos < input.length())) {
					greedyMatch += ch;
					pos++;
					if (operators.containsKey(greedyMatch)) {
						validOperatorSeenUntil = pos;
					}
					ch = pos == input.length() ? 0 : input.charAt(pos);
				}
				if (validOperatorSeenUntil != -1) {
					token.append(input.substring(initialPos, validOperatorSeenUntil));
					pos = validOperatorSeenUntil;
				} else {
					token.append(greedyMatch);
				}

				if (previousToken == null || previousToken.type == Expression.TokenType.OPERATOR || previousToken.type == Expression.TokenType.OPEN_PAREN || previousToken.type == Expression.TokenType.COMMA) {
					token.surface += "u";
					token.type = Expression.TokenType.UNARY_OPERATOR;
				} else {
					token.type = Expression.TokenType.OPERATOR;
				}
			}
			previousToken = token;
			return token;
		}

		@Override
		public void remove() {
			throw new ExpressionException("remove() not supported");
		}
	}

	/** Token types */
	enum TokenType {
		VARIABLE, FUNCTION, LITERAL, OPERATOR, UNARY_OPERATOR, OPEN_PAREN, COMMA, CLOSE_PAREN, HEX_LITERAL, STRINGPARAM
	}

	public class Token {
		public String surface = "";
		public Expression.TokenType type;
		/** Where this token is in the input string. */
		public int pos;

		public void append(char c) {
			this.surface += c;
		}

		public void append(String s) {
			this.surface += s;
		}

		public char charAt(int pos) {
			return this.surface.charAt(pos);
		}

		public int length() {
			return this.surface.length();
		}

		@Override
		public String toString() {
			return surface;
		}

		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (o instanceof Expression.Token) {
				return ((Expression.Token) o).surface.equals(this.surface);
			}
			return false;
		}
	}

	public class Operator extends AbstractOperator {
		/**
		 * Creates a new operator.
		 *
		 * @param oper       The operator name.
		 * @param precedence The operator precedence.
		 * @param leftAssoc  <code>true</code> if the operator is left associative,
		 *                   else <code>false</code>.
		 * @param booleanOp  <code>true</code> if the operator returns a boolean result
		 */
		public Operator(String oper, int precedence, boolean leftAssoc, boolean booleanOp) {
			super(oper, precedence, leftAssoc, booleanOp);
		}

		/**
		 * Creates a new operator.
		 *
		 * @param oper       The operator name.
		 * @param precedence The operator precedence.
		 * @param leftAssoc  <code>true</code> if the operator is left associative,
		 *                   else <code>false</code>.
		 */
		public Operator(String oper, int precedence, boolean leftAssoc) {
			super(oper, precedence, leftAssoc);
		}
	}

	public class LazyFunction extends AbstractLazyFunction {
		public LazyFunction(String name, int numParams, boolean booleanFunction) {
			super(name, numParams, booleanFunction);
		}

		public LazyFunction(String name, int numParams) {
			super(name, numParams);
		}
	}

	private static final char decimalSeparator = '.';
	private static final char minusSign = '-';

	private List<Expression.Token> functionToken(String expr) {
		List<Expression.Token> tokenized = new ArrayList<Expression.Token>();
		Stack<Expression.Token> firstStack = new Stack<Expression.Token>();
		Expression.Tokenizer tokenizer = new Expression.Tokenizer(expr);

		while (tokenizer.hasNext()) {
			Expression.Token token = tokenizer.next();
			if (token != null && Expression.TokenType.FUNCTION.equals(token.type)) {
				firstStack.push(token);
			}
		}

		while (!firstStack.isEmpty()) {

			Expression.Token stackToken = firstStack.pop();

			if (stackToken.type == Expression.TokenType.OPEN_PAREN || stackToken.type == Expression.TokenType.CLOSE_PAREN) {
				throw new ExpressionException("Mismatched parentheses");
			} else {
				tokenized.add(stackToken);
			}
		}
		return tokenized;
	}

	/**
	 * Sets all characters that are valid in the beginning of a variable.
	 * @param firstVariableChars All chars that are valid in the first position of a variable.
	 * @return The expression.
	 */
	public Expression setFirstVariableCharacters(String firstVariableChars) {
		this.firstVarChars = firstVariableChars;
		return this;
	}

	/**
	 * Sets all characters that are valid in a variable every position but the first.
	 * @param variableChars All chars that are valid at every position but the first of a variable.
	 * @return The expression.
	 */
	public Expression setVariableCharacters(String variableChars) {
		this.varChars = variableChars;
		return this;
	}

	/**
	 * Get an iterator for this expression, allowing iteration over the tokens
	 * in infix order.
	 *
	 * @return  The iterator; never null.
	 */
	public Iterator<Expression.Token> getExpressionTokenizer() {
		String s = this.expression;
		return new Tokenizer(s);
	}

	/**
	 * Get the function tokens of this expression, computed once and cached.
	 *
	 * @return  The function tokens; never null.
	 */
	public List<Expression.Token> getFToken() {
		if (ftoken == null) {
			String s = this.expression;
			ftoken = functionToken(s);
		}
		return ftoken;
	}

	/**
	 * Returns an unmodifiable set of all known operator names.
	 * @return An set of all known operator names.
	 */
	public Set<String> getDeclaredOperators() {
		return Collections.unmodifiableSet(operators.keySet());
	}

	/**
	 * Returns an unmodifiable set of all known function names.
	 * @return An set of all known function names.
	 */
	public Set<String> getDeclaredFunctions() {
		return Collections.unmodifiableSet(functions.keySet());
	}

	/**
	 * Get the expression string.
	 * @return The expression string.
	 */
	public String getExpression() {
		return expression;
	}


	/**
	 * Adds an operator to the list of supported operators.
	 * @param operator The operator to add.
	 * @return The previous operator with that name, or <code>null</code> if
	 *         there was none.
	 */
	public Operator addOperator(Operator operator) {
		return this.operators.put(operator.getOper(), operator);
	}

	/**
	 * Adds a function to the list of supported functions
	 * @param name the name of the function
	 * @param numParams the number of parameters of the function
	 * @param booleanFun <code>true</code> if the function returns a boolean
	 */
	public void addFunction(String name, int numParams, boolean booleanFun)
	{
		this.functions.put(name, new LazyFunction(name, numParams, booleanFun));
	}

	/**
	 * Adds a function to the list of supported functions
	 * @param name the name of the function
	 * @param numParams the number of parameters of the function
	 */
	public void addFunction(String name, int numParams)
	{
		this.functions.put(name, new LazyFunction(name, numParams));
	}

	/**
	 * Adds a function without parameters to the list of supported functions
	 * @param name the name of the function
	 */
	public void addFunction(String name)
	{
		this.functions.put(name, new LazyFunction(name, 0));
	}

	/**
	 * Creates a new expression with the default operators.
	 * @param expr The input expression in infix.
	 */
	public Expression(String expr) {
		this.expression = expr;

		addOperator(new Operator("+", Expression.OPERATOR_PRECEDENCE_ADDITIVE, true));
		addOperator(new Operator("-", Expression.OPERATOR_PRECEDENCE_ADDITIVE, true));

		addOperator(new Operator("*", Expression.OPERATOR_PRECEDENCE_MULTIPLICATIVE, true));
		addOperator(new Operator("/", Expression.OPERATOR_PRECEDENCE_MULTIPLICATIVE, true));
		addOperator(new Operator("%", Expression.OPERATOR_PRECEDENCE_MULTIPLICATIVE, true));

		addOperator(new Operator("^", Expression.OPERATOR_PRECEDENCE_POWER, false));

		addOperator(new Operator("&&", Expression.OPERATOR_PRECEDENCE_AND, false, true));

		addOperator(new Operator("||", Expression.OPERATOR_PRECEDENCE_OR, false, true));

		addOperator(new Operator(">", Expression.OPERATOR_PRECEDENCE_COMPARISON, false, true));
		addOperator(new Operator(">=", Expression.OPERATOR_PRECEDENCE_COMPARISON, false, true));

		addOperator(new Operator("<", Expression.OPERATOR_PRECEDENCE_COMPARISON, false, true));
		addOperator(new Operator("<=", Expression.OPERATOR_PRECEDENCE_COMPARISON, false, true));

		addOperator(new Operator("=", Expression.OPERATOR_PRECEDENCE_EQUALITY, false, true));
		addOperator(new Operator("==", Expression.OPERATOR_PRECEDENCE_EQUALITY, false, true));

		addOperator(new Operator("!=", Expression.OPERATOR_PRECEDENCE_EQUALITY, false, true));
		addOperator(new Operator("<>", Expression.OPERATOR_PRECEDENCE_EQUALITY, false, true));

		final Operator UNARY_MINUS = new Operator("-", Expression.OPERATOR_PRECEDENCE_UNARY, false);
		addOperator(UNARY_MINUS);
		addOperator(new Operator("+", Expression.OPERATOR_PRECEDENCE_UNARY, false));
	}

	public static String[] funcTokenizer(String input) {
		int fIndex = input.indexOf('#');
		if(fIndex >= 0) {
			int fEndIndex = fIndex + 1;
			char c;
			while (true) {
				fEndIndex++;
				if(fEndIndex >= input.length()) {
					break;
				}
				c = input.charAt(fEndIndex);
				if(c == ' ' || c == '&' || c == '|' || c == '(' || c == ')' || c == '[' || c == ']'
						|| c == '{' || c == '}' || c == '+' || c == '-' || c == '/' || c == '*' || c == '=' || c == '!' ) {
					break;
				}
			}
			final String fName = input.substring(fIndex + 1, fEndIndex);
			fIndex = fName.lastIndexOf(".");
			if(fIndex > 0) {
				return new String[]{fName.substring(fIndex + 1), fName.substring(0, fIndex)};
			}
			return new String[]{fName};
		}
		return null;
	}

	public static String funcName(String nameSpace, String func) {
		return StringUtils.hasLength(nameSpace) ? ("$" + nameSpace + "." + func) : "$" + func;
	}
}
