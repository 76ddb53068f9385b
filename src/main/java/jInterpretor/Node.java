package jInterpretor;

/**
 * A formula parsed into a tree. Formulas use decimal numbers, the variables T (the time) and N (the
 * position in the group), + - * / ^, unary minus, parentheses, sin and cos. sin and cos take their
 * argument in turns, so cos(0.25) is 0.
 */
public class Node {
	private char op; // '+', '-', '*', '/', '^', 'm' (minus), 's' (sin), 'c' (cos), 'T', 'N' or '0' (number)
	private double value;
	private Node left, right;

	private Node(char op, Node left, Node right) {
		this.op = op;
		this.left = left;
		this.right = right;
	}

	/**
	 * Parses the length characters of formula from start. Returns null when they are not a
	 * formula.
	 */
	public static Node Construct_Tree(StringBuffer formula, int length, int start) {
		int end = start + length;
		if (length <= 0 || depthAt(formula, start, end, end) != 0)
			return null;
		// the operator that binds least, outside parentheses: the last + or - that is not a sign,
		// else the last * or /, else the first ^ (so that 2^3^2 is 2^(3^2))
		int split = -1;
		for (int i = end - 1; i > start && split == -1; i--)
			if ((formula.charAt(i) == '+' || formula.charAt(i) == '-') && depthAt(formula, start, end, i) == 0
					&& "+-*/^(".indexOf(formula.charAt(i - 1)) == -1)
				split = i;
		for (int i = end - 1; i > start && split == -1; i--)
			if ((formula.charAt(i) == '*' || formula.charAt(i) == '/') && depthAt(formula, start, end, i) == 0)
				split = i;
		if (split == -1 && formula.charAt(start) == '-')
			return unary('m', formula, start + 1, end);
		for (int i = start + 1; i < end && split == -1; i++)
			if (formula.charAt(i) == '^' && depthAt(formula, start, end, i) == 0)
				split = i;
		if (split != -1) {
			Node l = Construct_Tree(formula, split - start, start);
			Node r = Construct_Tree(formula, end - split - 1, split + 1);
			return l == null || r == null ? null : new Node(formula.charAt(split), l, r);
		}
		String text = formula.substring(start, end);
		if (text.startsWith("(") && text.endsWith(")"))
			return Construct_Tree(formula, length - 2, start + 1);
		if (text.startsWith("sin(") && text.endsWith(")"))
			return unary('s', formula, start + 4, end - 1);
		if (text.startsWith("cos(") && text.endsWith(")"))
			return unary('c', formula, start + 4, end - 1);
		if (text.equals("T") || text.equals("N"))
			return new Node(text.charAt(0), null, null);
		if (!text.matches("[0-9]*\\.?[0-9]+|[0-9]+\\."))
			return null;
		Node number = new Node('0', null, null);
		number.value = Double.parseDouble(text);
		return number;
	}

	private static Node unary(char op, StringBuffer formula, int start, int end) {
		Node operand = Construct_Tree(formula, end - start, start);
		return operand == null ? null : new Node(op, operand, null);
	}

	// Parenthesis depth before position i of [start, end); -1 once a ')' closes nothing.
	private static int depthAt(StringBuffer formula, int start, int end, int i) {
		int depth = 0;
		for (int k = start; k < i; k++) {
			if (formula.charAt(k) == '(')
				depth++;
			else if (formula.charAt(k) == ')' && --depth < 0)
				return -1;
		}
		return depth;
	}

	/**
	 * The formula's value for T = t and N = n; the third argument is named by no formula.
	 */
	public double Compute_Tree(double t, double n, double third) {
		switch (op) {
		case '+': return left.Compute_Tree(t, n, third) + right.Compute_Tree(t, n, third);
		case '-': return left.Compute_Tree(t, n, third) - right.Compute_Tree(t, n, third);
		case '*': return left.Compute_Tree(t, n, third) * right.Compute_Tree(t, n, third);
		case '/': return left.Compute_Tree(t, n, third) / right.Compute_Tree(t, n, third);
		case '^': return Math.pow(left.Compute_Tree(t, n, third), right.Compute_Tree(t, n, third));
		case 'm': return -left.Compute_Tree(t, n, third);
		case 's': return Math.sin(2 * Math.PI * left.Compute_Tree(t, n, third));
		case 'c': return Math.cos(2 * Math.PI * left.Compute_Tree(t, n, third));
		case 'T': return t;
		case 'N': return n;
		default: return value;
		}
	}
}
