/*
 * Built-in functions of a small script interpreter, exposed as an OptionSet. parseValue maps an
 * option index to a static handler. Each handler pops its arguments with Action.popArg and returns
 * a Value, or null for side-effect functions. Option index i matches functionNames[i], which
 * getOptions returns, so the array order and the switch cases must stay aligned. Handlers that
 * read or write script variables also receive the Action.
 */
package unnamed;

import java.util.Random;

public final class BuiltinFunctions extends OptionSet {
	/**
	 * The position in this array is the option index used by parseValue, so "def" is index 10 and
	 * runs assign.
	 */
	public final static String[] functionNames = { "print", "min", "max", "asize",
			"abs", "random", "mod", "println", "ssize", "equals", "def",
			"isDef", "valueOf", "idxOf", "substr", "parseInt" };

	/**
	 * Shared generator, created with the default seed, behind the "random" function.
	 */
	public static Random random = new Random();

	public static BooleanValue stringEquals(ObjectVector paramVector) {
		String a = ((StringValue) Action.popArg(paramVector)).value;

		String b = ((StringValue) Action.popArg(paramVector)).value;

		return new BooleanValue(a.equals(b));
	}

	/**
	 * True only when Action.getVariable returns non-null for the popped name.
	 */
	public static BooleanValue isDefined(Action action,
			ObjectVector paramVector) {
		String name = ((StringValue) Action.popArg(paramVector)).value;

		Value result = action.getVariable(name);

		return result == null ? new BooleanValue(false)
				: new BooleanValue(true);
	}

	public static Value randomInt() {
		return new IntValue(random.nextInt());
	}

	public static Value print(ObjectVector paramVector) {
		String str = ((Value) Action.popArg(paramVector)).asString();

		System.out.print(str);

		return null;
	}

	/**
	 * The name is popped before the value, and the null result means def yields no value.
	 */
	public static Value assign(Action action, ObjectVector paramVector) {
		String name = ((StringValue) Action.popArg(paramVector)).value;

		Value value = (Value) Action.popArg(paramVector);

		action.setVariable(name, value);

		return null;
	}

	public static IntValue absolute(ObjectVector paramVector) {
		int c = ((IntValue) Action.popArg(paramVector)).value;

		return new IntValue(Math.abs(c));
	}

	/**
	 * Copies characters from n1 up to but not including n2 and skips indices past the end, so
	 * "hello", 3, 9 gives "lo". When n1 >= n2 the result is an empty string.
	 */
	public static StringValue substring(ObjectVector paramVector) {
		String str = ((StringValue) Action.popArg(paramVector)).value;

		int n1 = ((IntValue) Action.popArg(paramVector)).value;

		int n2 = ((IntValue) Action.popArg(paramVector)).value;
		StringBuffer buffer;

		for (buffer = new StringBuffer(); n1 < n2; ++n1)
			if (n1 < str.length())
				buffer.append(str.charAt(n1));

		return new StringValue(buffer.toString());
	}

	/**
	 * A null argument, or a Value whose string is null, prints only a line break.
	 */
	public static Value println(ObjectVector paramVector) {
		Value value = (Value) Action.popArg(paramVector);

		String str = value != null ? value.asString() : null;

		if (str == null)
			System.out.println();
		else
			System.out.println(str);

		return null;
	}

	public static IntValue arraySize(ObjectVector paramVector) {
		NestedArray array = (NestedArray) Action.popArg(paramVector);

		return new IntValue(array.children.length);
	}

	public static StringValue stringValue(ObjectVector paramVector) {
		Value value = (Value) Action.popArg(paramVector);

		return new StringValue(value.asString());
	}

	public static IntValue indexOf(ObjectVector paramVector) {
		String str = ((StringValue) Action.popArg(paramVector)).value;

		String part = ((StringValue) Action.popArg(paramVector)).value;

		// Null inputs give -1, the same result String.indexOf gives when part is not found.
		return str == null || part == null ? new IntValue(-1)
				: new IntValue(str.indexOf(part));
	}

	public static IntValue max(ObjectVector paramVector) {
		int i = ((IntValue) Action.popArg(paramVector)).value;

		int j = ((IntValue) Action.popArg(paramVector)).value;

		return new IntValue(i > j ? i : j);
	}

	public static IntValue min(ObjectVector paramVector) {
		int i = ((IntValue) Action.popArg(paramVector)).value;

		int j = ((IntValue) Action.popArg(paramVector)).value;

		return new IntValue(i > j ? j : i);
	}

	public static IntValue mod(ObjectVector paramVector) {
		int i = ((IntValue) Action.popArg(paramVector)).value;

		int j = ((IntValue) Action.popArg(paramVector)).value;

		// Uses Java's %, so the sign follows the first argument: mod(-7, 3) is -1. A zero divisor
		// throws ArithmeticException.
		return new IntValue(i % j);
	}

	public static IntValue parseInt(ObjectVector paramVector) {
		String str = ((StringValue) Action.popArg(paramVector)).value;

		// Any parse failure, such as "12a", yields 0, so a result of 0 is ambiguous.
		try {
			return new IntValue(Integer.parseInt(str));
		} catch (Exception exception) {
		}
		return new IntValue(0);
	}

	public static IntValue stringSize(ObjectVector paramVector) {
		String str = ((Value) Action.popArg(paramVector)).asString();

		return new IntValue(str.length());
	}

	@Override
	public final Value parseValue(Action action, ObjectVector paramVector, int opt) {
		// Unknown option indexes fall through to the null return.
		switch (opt) {
		case 0:
			return print(paramVector);

		case 1:
			return min(paramVector);

		case 2:
			return max(paramVector);

		case 3:
			return arraySize(paramVector);

		case 4:
			return absolute(paramVector);

		case 5:
			return randomInt();

		case 6:
			return mod(paramVector);

		case 7:
			return println(paramVector);

		case 8:
			return stringSize(paramVector);

		case 9:
			return stringEquals(paramVector);

		case 10:
			return assign(action, paramVector);

		case 11:
			return isDefined(action, paramVector);

		case 12:
			return stringValue(paramVector);

		case 13:
			return indexOf(paramVector);

		case 14:
			return substring(paramVector);

		case 15:
			return parseInt(paramVector);
		}

		return null;
	}

	@Override
	public final String[] getOptions() {
		return functionNames;
	}
}
