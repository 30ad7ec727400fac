package unnamed;

/**
 * How a form's script reaches its form: the calls that neither the script nor BuiltinFunctions
 * defines. send("g:...") forwards a command as a link would, close() closes the form, and
 * val("nm") gives the value of the named field (an input's value, otherwise its text), opt(bit)
 * turns a display option of Game.options on or off and keeps them.
 */
public final class Listener {
    public UiComponent form;

    public Listener(UiComponent form) {
        this.form = form;
    }

    public Value call(String name, ObjectVector args) {
        if (name.equals("send")) {
            form.forwardEvent(form, ((Value) Action.popArg(args)).asString());
            return null;
        }
        if (name.equals("close")) {
            form.goBack();
            return null;
        }
        if (name.equals("opt")) {
            Game.options ^= ((IntValue) Action.popArg(args)).value;
            RecordStoreUtil.writeWithType(Game.OPTIONS_STORE, new byte[] {(byte) Game.options}, (byte) 1);
            return null;
        }
        if (name.equals("val")) {
            Widget field = form.findById(((StringValue) Action.popArg(args)).value);
            return new StringValue(field instanceof TextInputField ? ((TextInputField) field).value : field.content);
        }
        throw new IllegalArgumentException("unknown function " + name);
    }
}
