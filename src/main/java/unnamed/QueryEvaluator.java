/*
 * Decides whether a text satisfies a query of AND, OR and NOT terms with (), [] or {} brackets,
 * where each plain term is a pattern matched against the text. tokenize splits the query into
 * bracket, operator and term tokens. evaluate runs an operator-precedence pass over two stacks,
 * with reduceTop and applyOperator collapsing operators as precedence requires. A term becomes
 * TRUE_VALUE or FALSE_VALUE through toBool only when an operator consumes it or when it is the
 * final result.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is able to do the work of Boolean
 * expression evaluation. The algorithm is a variant
 * of the Shunting Yard algorithm. OR and NOT bind
 * tighter than AND.
 */

public class QueryEvaluator{

	public String query;
	public String text;
	/**
	 * These marker strings stand for results already computed; a term spelled exactly like one is
	 * taken as that result rather than matched.
	 */
	public static String TRUE_VALUE = "!true!";
	public static String FALSE_VALUE = "!false!";
	/**
	 * @param query the expression that should be evaluated
	 * @param text the text its terms are matched against
	 */
	public QueryEvaluator(String query, String text) {
		this.query = query;
		this.text = text;
	}

	/**
	 * Brackets are kept as their own tokens; every other piece is split on AND, then each part on
	 * OR, with the operators put back between the parts. NOT is recognised only as a leading "NOT
	 * " on a part.
	 */
	public Vector tokenize(String query){
		Vector v = new Vector();
		String otherBrackets = ")([]{}";
		// separate brackets
		StringTokenizer st = new StringTokenizer(query, otherBrackets, true);
		// -- find "and", "or", "not"
		while(st.hasMoreTokens()){
			String t = st.nextToken().trim();
			// if operator, add to vector
			if(isOperator(t)){
				v.addElement(t);
			}else if(!t.equals("")){
				Enumeration e = PatternUtil.findAll(t, "AND").elements();
				while(e.hasMoreElements()){
					String s = (String) e.nextElement();
					Enumeration e2 = PatternUtil.findAll(s, "OR").elements();
					while(e2.hasMoreElements()){
						t = (String) e2.nextElement();
						t = t.trim();
						if(t.indexOf("NOT ") == 0){
							v.addElement("NOT");
							t = t.substring(4).trim();
						}
						// An empty part is dropped, but the OR or AND after it is still added.
						if(!t.equals("")) v.addElement(t);
						if(e2.hasMoreElements()) v.addElement("OR");
					}
					if(e.hasMoreElements()) v.addElement("AND");
				}
			}
		}
		v.elements();
		return v;
	}

	/**
	 * AND has precedence 1, OR and NOT have 2, and brackets have 0, so an open bracket on the
	 * stack stops the reduce loop. Example: "a OR b AND c" reduces "a OR b" when AND arrives,
	 * giving (a OR b) AND c.
	 */
	public boolean evaluate(){
		Vector tokens = tokenize(query);
		Stack operators = new Stack();
		Stack operands = new Stack();
		Enumeration e = tokens.elements();
		while(e.hasMoreElements()){
			String token = (String) e.nextElement();
			if(isOpenBracket(token))		operators.push(	token);
			if(isOperand(token))			operands.push(	token);
			if(isOperator(token)){
				while(!operators.isEmpty()
				&& precedence(token) <= precedence((String) operators.peek()))
					reduceTop(operators, operands);
				operators.push(token);
			}
			if(isCloseBracket(token)){
				String openBracket = "";
				if(operators.isEmpty()){
					System.out.println
					("Invalid Input, try again with a valid expression.");
					System.exit(-1);
				}
				// Reduces everything above the nearest open bracket; the pop below then discards
				// that bracket.
				while((openBracket = (String) operators.peek()) != null){
					if(isOpenBracket(openBracket))
						break;
					reduceTop(operators, operands);
					if(operators.isEmpty()){
						System.out.println
						("Invalid Input, try again with a valid expression.");
					}
				}
				operators.pop();
			}
		}
		while(!operators.isEmpty())
			reduceTop(operators, operands);
		// A query with no operator reaches toBool only here, where its single term is matched.
		return toBool((String) operands.pop()).equals(TRUE_VALUE);
	}

	private boolean isOperator(String token){
		String[] operators = {"AND", "OR", "NOT"};
		for(int n = 0; n < operators.length; n++)
				if(token.equals(operators[n]))
					return true;
		return false;
	}

	private boolean isOpenBracket(String token){
		String[] brackets = {"(", "[", "{"};
		for(int n = 0; n < brackets.length; n++)
				if(token.equals(brackets[n]))
					return true;
		return false;
	 }

	private boolean isCloseBracket(String token){
		String[] brackets = {")", "]", "}"};
		for(int n = 0; n < brackets.length; n++){
				if(token.equals(brackets[n])){
					return true;
				}
		}
		return false;
	}

	private boolean isOperand(String token){
		return !isOperator(token) && !isOpenBracket(token)
			&& !isCloseBracket(token);
	}

	private int precedence(String operator){
		if(isOpenBracket(operator) || isCloseBracket(operator))
			return 0;
		else if(operator.equals("AND")) return 1;
		else return 2;
	}

	/**
	 * NOT takes one operand and AND and OR take two; operand1 is the top of the stack, which is
	 * the right-hand term.
	 */
	private void reduceTop(Stack operators, Stack operands){
		String operator = (String) operators.pop();
		String operand1 = null;
		String operand2 = null;
		if (!operands.empty())
			operand1 = (String) operands.pop();
		if (!operands.empty() && !operator.equals("NOT"))
			operand2 = (String) operands.pop();
		operands.push(applyOperator(operator, operand1, operand2));
	}

	/**
	 * Null passes through unchanged, which leaves the missing second operand of NOT as null.
	 */
	private String toBool(String token){
		if(token != null){
			if(!token.equals(TRUE_VALUE) && !token.equals(FALSE_VALUE)){
				if(PatternUtil.matches(text, token))
					token = TRUE_VALUE;
				else
					token = FALSE_VALUE;
			}
		}
		return token;
	}

	// operand1 is the top of the operand stack, the only operand of NOT
	private String applyOperator(String operator, String operand1, String operand2){
	 	operand1 = toBool(operand1);
		operand2 = toBool(operand2);
		if(operator.equals("AND")){
			if(operand2.equals(TRUE_VALUE) && operand1.equals(TRUE_VALUE))
				return TRUE_VALUE;
			return FALSE_VALUE;
		}
		if(operator.equals("OR")){
			if(operand2.equals(FALSE_VALUE) && operand1.equals(FALSE_VALUE))
				return FALSE_VALUE;
			return TRUE_VALUE;
		}
	 	// Any operator other than AND or OR is treated as NOT, which looks only at operand1.
	 	if(operand1.equals(FALSE_VALUE)) return TRUE_VALUE;
		return FALSE_VALUE;
	}

	public String toString(){
		return query;
	}
}
