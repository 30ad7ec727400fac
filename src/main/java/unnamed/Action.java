/*
 * Interprets form scripts by scanning text into tokens and walking them with a recursive-descent
 * parser that evaluates as it reads, with no syntax tree. scan turns text into a token array;
 * statement, expression and operand read it from pos, and apply and call compute the values. The
 * cursor (tokens and pos) is shared by every method and is saved and restored around each script
 * run and each function call, so a call can start another script and the caller resumes where it
 * stopped. With run false the parsing methods move past the same tokens but compute nothing, which
 * is how a function body is skipped when it is defined.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The form script interpreter. A script is a run of statements, each optionally ended by ';'.
 * A statement {@code function name(a, b) { ... }} defines a function (the form's {@code <s>}
 * block), and a call returns the value of the last statement of its body. Any other statement is
 * an expression: int, "string" or 'string', true/false literals, variables, calls
 * {@code name(arg, ...)} and the Operator operators with brackets. From lowest to highest
 * precedence the operators are {@code & |}, {@code = <> < > <= >=}, {@code + -}, {@code * /},
 * and unary {@code ! -}. '+' joins strings when either side is not an int. A call goes to the
 * functions defined here first, then to BuiltinFunctions by its name table (so
 * {@code def("x", 1)} sets variable x), then to the form through the Listener. A script that
 * fails (unknown name, bad argument, bad syntax) stops there and is printed.
 */
public final class Action {
    /**
     * Shared by every Action instance and looked up by lower-cased name, so built-in names match
     * in any case while script function names must match exactly.
     */
    public static final BuiltinFunctions builtins = new BuiltinFunctions();
    /**
     * One flat scope: a function's parameters are set here for the call and put back after it, and
     * any other name the body sets stays visible to the caller.
     */
    public Hashtable variables = new Hashtable();
    /** Name to {String[] parameters, Object[] tokens, Integer body start}. */
    public Hashtable functions = new Hashtable();
    public Listener listener;
    public Object[] tokens;
    public int pos;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Runs the form's script block, which defines its functions. */
    public void setText(String script) {
        appendText(script);
    }

    /** Runs a script and returns the value of its last statement, or null if it failed. */
    public Value appendText(String script) {
        // Saving the cursor lets appendText run from inside a built-in or listener call made by
        // another script; the finally puts that script back at its place.
        Object[] savedTokens = tokens;
        int savedPos = pos;
        try {
            tokens = scan(script);
            pos = 0;
            Value result = null;
            // An error in any statement ends the run, and earlier statements have already taken
            // effect; the result is also null when the last statement is a function definition.
            while (pos < tokens.length) {
                result = statement(true);
            }
            return result;
        } catch (RuntimeException e) {
            System.out.println("script error in " + script + ": " + e);
            return null;
        } finally {
            tokens = savedTokens;
            pos = savedPos;
        }
    }

    public Value getVariable(String name) {
        return (Value) variables.get(name);
    }

    public void setVariable(String name, Value value) {
        variables.put(name, value);
    }

    /** Takes the first remaining argument: arguments are popped in call order. */
    public static Object popArg(ObjectVector args) {
        // Removing the element makes the next pop take the following argument; a function with two
        // parameters called with three arguments leaves the third unread.
        Object arg = args.elementAt(0);
        args.removeElementAt(0);
        return arg;
    }

    /** Splits a script into literals, Operators, names and the marks , ; { }. */
    public static Object[] scan(String s) {
        ObjectVector out = new ObjectVector();
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (Character.isDigit(c)) {
                while (i < n && Character.isDigit(s.charAt(i))) {
                    i++;
                }
                out.addElement(new IntValue(s.substring(start, i)));
            } else if (c == '"' || c == '\'') {
                // A string ends at the next quote of the same kind and has no escapes, so a string
                // can hold the other quote character but never its own.
                i = s.indexOf(c, i + 1);
                if (i < 0) {
                    throw new IllegalArgumentException("unclosed string");
                }
                out.addElement(new StringValue(s.substring(start + 1, i++)));
            } else if (Character.isLetter(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
                    i++;
                }
                String word = s.substring(start, i);
                out.addElement(BooleanValue.isBooleanString(word) ? (Object) new BooleanValue(word) : word);
            } else if (",;{}".indexOf(c) >= 0) {
                out.addElement(String.valueOf(c));
                i++;
            } else {
                i++;
                // Only <=, >= and <> are two characters long; =< is read as two separate
                // operators.
                if (i < n && (c == '<' || c == '>') && (s.charAt(i) == '=' || c == '<' && s.charAt(i) == '>')) {
                    i++;
                }
                Operator op = new Operator(s.substring(start, i));
                if (op.kind == 0) {
                    throw new IllegalArgumentException("bad character " + c);
                }
                out.addElement(op);
            }
        }
        Object[] result = new Object[out.size()];
        out.copyInto(result);
        return result;
    }

    public Object peek() {
        return pos < tokens.length ? tokens[pos] : null;
    }

    public boolean isMark(String mark) {
        return mark.equals(peek());
    }

    public boolean isOperator(byte kind) {
        return peek() instanceof Operator && ((Operator) peek()).kind == kind;
    }

    public void expect(Object expected, boolean found) {
        if (!found) {
            throw new IllegalArgumentException(expected + " expected at " + peek());
        }
        pos++;
    }

    public String name() {
        Object token = peek();
        // Marks such as , and ; are Strings too, but they fail the identifier-start check, so only
        // a word passes as a name.
        expect("name", token instanceof String && Character.isJavaIdentifierStart(((String) token).charAt(0)));
        return (String) token;
    }

    /** One statement; with run false it is only read past. */
    public Value statement(boolean run) {
        Value result = null;
        if (isMark("{")) {
            pos++;
            while (!isMark("}")) {
                if (peek() == null) {
                    expect("}", false);
                }
                result = statement(run);
            }
            pos++;
            return result;
        }
        if (isMark("function")) {
            pos++;
            String name = name();
            expect("(", isOperator(Operator.LBRA));
            ObjectVector params = new ObjectVector();
            // Commas between parameters are optional, so function f(a b) reads the same as
            // function f(a, b).
            while (!isOperator(Operator.RBRA)) {
                params.addElement(name());
                if (isMark(",")) {
                    pos++;
                }
            }
            pos++;
            String[] names = new String[params.size()];
            params.copyInto(names);
            int body = pos;
            // The body is read past without running, only to find where the definition ends; the
            // stored entry keeps this token array and the body's start for later calls.
            statement(false);
            // A definition inside a body being skipped is not registered; one inside a function
            // body is registered when that function runs.
            if (run) {
                functions.put(name, new Object[] {names, tokens, Integer.valueOf(body)});
            }
            return null;
        }
        result = expression(0, run);
        if (isMark(";")) {
            pos++;
        }
        return result;
    }

    public static int precedence(Operator op) {
        if (op.kind == Operator.AND || op.kind == Operator.OR) {
            return 1;
        }
        if (op.isComparison()) {
            return 2;
        }
        if (op.kind == Operator.PLUS || op.kind == Operator.MINUS) {
            return 3;
        }
        // Non-binary operators such as ! and the brackets get 0, which stops the loop in
        // expression; this is how ')' ends an argument or a bracketed expression.
        return op.kind == Operator.MULTIPLY || op.kind == Operator.DIVIDE ? 4 : 0;
    }

    /** An operand followed by binary operators binding tighter than min (precedence climbing). */
    public Value expression(int min, boolean run) {
        Value left = operand(run);
        // For 8-3-2 the first right side is read with min 3, so the second '-' (3, not above 3) is
        // left to this loop: (8-3)-2 = 3. For 1+2*3 the '*' (4) binds inside the right side: 1+6 =
        // 7.
        while (peek() instanceof Operator && precedence((Operator) peek()) > min) {
            Operator op = (Operator) tokens[pos++];
            Value right = expression(precedence(op), run);
            // Both sides are evaluated before apply, so & and | never short-circuit: in false &
            // f() the call to f still runs.
            left = run ? apply(op, left, right) : null;
        }
        return left;
    }

    public Value operand(boolean run) {
        Object token = peek();
        // The token is consumed at once; the error path below steps back so pos again points at
        // the token that could not start an operand.
        pos++;
        if (token instanceof Operator) {
            Operator op = (Operator) token;
            if (op.kind == Operator.LBRA) {
                Value inner = expression(0, run);
                expect(")", isOperator(Operator.RBRA));
                return inner;
            }
            if (op.kind == Operator.NOT) {
                Value value = operand(run);
                // Unary operators read a single operand, so they bind tighter than any binary
                // operator: -2*3 is (-2)*3 and !a & b is (!a) & b.
                return run ? new BooleanValue(!((BooleanValue) value).value) : null;
            }
            if (op.kind == Operator.MINUS) {
                Value value = operand(run);
                return run ? new IntValue(-((IntValue) value).value) : null;
            }
        } else if (token instanceof Value) {
            return (Value) token;
        } else if (token != null && Character.isJavaIdentifierStart(((String) token).charAt(0))) {
            String name = (String) token;
            if (!isOperator(Operator.LBRA)) {
                Value value = getVariable(name);
                // An undefined name fails only while running; while a body is being skipped no
                // value is needed.
                if (run && value == null) {
                    throw new IllegalArgumentException("undefined " + name);
                }
                return value;
            }
            pos++;
            ObjectVector args = new ObjectVector();
            while (!isOperator(Operator.RBRA)) {
                args.addElement(expression(0, run));
                if (!isOperator(Operator.RBRA)) {
                    // Arguments need commas between them, but a comma just before ')' is accepted,
                    // since the loop then sees ')' and stops.
                    expect(",", isMark(","));
                }
            }
            pos++;
            return run ? call(name, args) : null;
        }
        pos--;
        throw new IllegalArgumentException("operand expected at " + token);
    }

    public static Value apply(Operator op, Value a, Value b) {
        switch (op.kind) {
        case Operator.AND:
            return new BooleanValue(((BooleanValue) a).value & ((BooleanValue) b).value);
        case Operator.OR:
            return new BooleanValue(((BooleanValue) a).value | ((BooleanValue) b).value);
        case Operator.PLUS:
            // When both operands are ints, the PLUS case falls out of the switch to the integer
            // arithmetic below.
            if (!(a instanceof IntValue && b instanceof IntValue)) {
                return new StringValue(a.asString() + b.asString());
            }
        }
        if (op.isComparison()) {
            // Two ints compare by value; if either side is not an int, both compare as text by
            // asString, not as numbers.
            int diff = a instanceof IntValue && b instanceof IntValue
                    ? Integer.compare(((IntValue) a).value, ((IntValue) b).value)
                    : a.asString().compareTo(b.asString());
            switch (op.kind) {
            case Operator.EQUAL:
                return new BooleanValue(diff == 0);
            case Operator.NOTEQUAL:
                return new BooleanValue(diff != 0);
            case Operator.LARGER:
                return new BooleanValue(diff > 0);
            case Operator.LESS:
                return new BooleanValue(diff < 0);
            case Operator.LARGEEQUAL:
                return new BooleanValue(diff >= 0);
            // Any comparison kind not matched above is treated as <=.
            default:
                return new BooleanValue(diff <= 0);
            }
        }
        // Only ints get here; a boolean or string operand of - * / fails the cast and ends the
        // script. Java int rules apply: 7/2 is 3, -7/2 is -3, overflow wraps and /0 throws.
        int x = ((IntValue) a).value;
        int y = ((IntValue) b).value;
        switch (op.kind) {
        case Operator.PLUS:
            return new IntValue(x + y);
        case Operator.MINUS:
            return new IntValue(x - y);
        case Operator.MULTIPLY:
            return new IntValue(x * y);
        default:
            return new IntValue(x / y);
        }
    }

    /** Script functions first, then the built-ins, then the form. */
    public Value call(String name, ObjectVector args) {
        Object[] function = (Object[]) functions.get(name);
        if (function != null) {
            String[] params = (String[]) function[0];
            // Each parameter's earlier value is kept so the caller's variable of that name comes
            // back after the call, which also keeps recursive calls apart.
            Object[] saved = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                saved[i] = variables.get(params[i]);
                setVariable(params[i], (Value) popArg(args));
            }
            Object[] savedTokens = tokens;
            int savedPos = pos;
            // The body runs on the token array it was defined in, which may belong to a different
            // script from the caller's.
            tokens = (Object[]) function[1];
            pos = ((Integer) function[2]).intValue();
            try {
                return statement(true);
            } finally {
                tokens = savedTokens;
                pos = savedPos;
                for (int i = 0; i < params.length; i++) {
                    // A parameter that had no earlier value is removed instead of being left set.
                    if (saved[i] == null) {
                        variables.remove(params[i]);
                    } else {
                        variables.put(params[i], saved[i]);
                    }
                }
            }
        }
        int index = builtins.indexOf(name.toLowerCase());
        if (index >= 0) {
            // The built-in gets this interpreter along with the arguments, so it can read and set
            // its variables.
            return builtins.parseValue(this, args, index);
        }
        if (listener == null) {
            throw new IllegalArgumentException("unknown function " + name);
        }
        return listener.call(name, args);
    }
}
