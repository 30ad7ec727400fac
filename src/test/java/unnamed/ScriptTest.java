/*
 * Runs form scripts through one Action and reads each result as text. A null result stands for a
 * failed script. Successive run calls share the interpreter, so variables defined by def and
 * functions set by setText are still there for later calls in the same test. The cases cover
 * precedence, int versus text comparison and +, built-in functions by name, user functions with
 * their own parameters, and failure on a missing function or a wrongly typed argument.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The form script interpreter's rules: Action with BuiltinFunctions and the Operator operators. */
public class ScriptTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh Action and starts
     * with no variables.
     */
    final Action script = new Action();

    String run(String text) {
        Value value = script.appendText(text);
        return value == null ? null : value.asString();
    }

    @Test
    public void operatorsBindByPrecedenceAndBrackets() {
        // Traced: 2 * 3 = 6 and 4 / 2 = 2, then 1 + 6 - 2 = 5.
        assertEquals("5", run("1 + 2 * 3 - 4 / 2"));
        assertEquals("9", run("(1 + 2) * 3"));
        assertEquals("-6", run("-2 * 3"));
        // (1 < 2 & 3 > 4) | 5 = 5 becomes false | true, which is true. Here = is a comparison, not
        // an assignment.
        assertEquals("comparisons before & and |", "true", run("1 < 2 & 3 > 4 | 5 = 5"));
        assertEquals("false", run("!(2 >= 2)"));
    }

    @Test
    public void comparisonsAreNumericForIntsAndTextualOtherwise() {
        assertEquals("true", run("10 > 9"));
        // Quoted operands compare as text, and "10" sorts before "9".
        assertEquals("false", run("\"10\" > \"9\""));
        assertEquals("true", run("\"abc\" <> \"abd\" & 3 <= 3"));
    }

    @Test
    public void plusJoinsTextWhenEitherSideIsNotAnInt() {
        assertEquals("第3行", run("\"第\" + 3 + \"行\""));
        // Evaluation goes left to right: 1 + 2 gives the int 3 first, then adding the
        // single-quoted 'x' joins them as text.
        assertEquals("left to right", "3x", run("1 + 2 + 'x'"));
    }

    @Test
    public void defSetsVariablesThatLaterScriptsRead() {
        run("def(\"hp\", 30)");
        assertEquals("25", run("hp - 5"));
        assertEquals("true", run("isDef(\"hp\")"));
        assertEquals("false", run("isDef(\"mp\")"));
        assertNull("an undefined variable fails the script", run("mp + 1"));
    }

    @Test
    public void builtInsByName() {
        assertEquals("el", run("substr(\"hello\", 1, 3)"));
        assertEquals("8", run("max(3, 8)"));
        // Built-in names match regardless of case, as MIN shows.
        assertEquals("3", run("MIN(3, 8)"));
        // The result takes the sign of -7, as Java's % does.
        assertEquals("-1", run("mod(-7, 3)"));
        assertEquals("13", run("parseInt(\"12\") + 1"));
        assertEquals("2", run("idxOf(\"g:ddl\", \"ddl\")"));
        assertEquals("3", run("ssize(\"abc\")"));
        assertEquals("true", run("equals(\"a\", \"a\")"));
    }

    @Test
    public void aFunctionOfTheScriptBlockTakesItsArgumentsAndKeepsTheCallersVariables() {
        script.setText("function heal(hp, n) { hp + n }");
        run("def(\"hp\", 7)");
        // Within heal, hp is the argument 10. Afterwards the caller's hp is still 7.
        assertEquals("30", run("heal(10, 20)"));
        assertEquals("7", run("hp"));
        // The inner call gives 80, and the outer call adds 30 to make 110.
        assertEquals("a call in an argument", "110", run("heal(heal(50, 30), 30)"));
    }

    @Test
    public void aMissingFunctionStopsTheScriptThere() {
        // def("a") runs, nosuch fails the whole script, and def("b") never runs, yet a stays
        // defined.
        assertNull(run("def(\"a\", 1); nosuch(2); def(\"b\", 2)"));
        assertEquals("1", run("a"));
        assertEquals("false", run("isDef(\"b\")"));
    }

    @Test
    public void aBadArgumentTypeFailsTheCall() {
        // Both built-ins reject an argument of the wrong type (text for max, an int for substr's
        // string), and the script result is null.
        assertNull(run("max(\"3\", 1)"));
        assertNull(run("substr(5, 0, 1)"));
    }
}
