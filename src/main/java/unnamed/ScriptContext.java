package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Execution state of a script owned by a Character, with its variables, its locals and a stack
 * of saved scopes.
 */
public final class ScriptContext {

    public boolean parallel; 
    public long pauseTime; 
    public boolean skipWaits; 
    public boolean nonBlocking; 
    public short code[]; 
    public String strings[][]; 
    public Vector variables = new Vector();
    public Vector locals = new Vector();
    private Stack scopeStack = new Stack();
    public Hashtable labels = new Hashtable();
    public int args[][]; 
    /** The command count; position is the index of the command that runs next. */
    public int commandCount; 
    public int position; 
    public Character owner; 
    public boolean running; 
    public boolean paused; 
    /**
     * Argument values at or above 1048576 (2^20) are references to variables or locals, not
     * literals.
     */
    private static int refBase = 1048576;

    public ScriptContext(Character owner) {
        this.owner = owner;
    }

    /**
     * 进入脚本主入口
     */
    public final void enterMain() {
        Label label;
        // Execution starts at the label "main" when it exists, otherwise at command 0.
        if ((label = (Label) labels.get("main")) == null) {
            position = 0;
        } else {
            position = label.index;

        }
    }

    /**
     * Lists the current command's ints and quoted strings, each followed by a space.
     */
    public final String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("\u53C2\u6570\uFF1A");
        for (int i = 0; i < args[position].length; i++) {
            stringbuffer.append(args[position][i]);
            stringbuffer.append(" ");
        }

        for (int j = 0; j < strings[position].length; j++) {
            stringbuffer.append("\"");
            stringbuffer.append(strings[position][j]);
            stringbuffer.append("\"");
            stringbuffer.append(" ");
        }

        return stringbuffer.toString();
    }

    public final int intArg(int index) {
        int value;
        // With variables size 3, refBase+1 reads variables[1] and refBase+4 reads locals[1].
        // Values below refBase are returned unchanged.
        if ((value = args[position][index]) >= refBase) {
            int ref = value - refBase;
            if (ref < variables.size()) {
                return ((Stat) variables.elementAt(ref)).getValue();
            } else {
                return ((Stat) locals
                        .elementAt(ref - variables.size())).getValue();
            }
        } else {
            return value;
        }
    }

    public final boolean boolArg(int index) {
        // Tests args[position][0] only.
        if (args[position][0] == 0) {
            return false;
        } else {
            return true;
        }
    }

    public final String stringArg(int index) {
        return strings[position][index];
    }

    /**
     * Searches only the current local scope and returns the first key match, or null.
     */
    public final Stat findLocal(String name) {
        for (int i = 0; i < locals.size(); i++) {
            Stat stat;
            if ((stat = (Stat) locals.elementAt(i)).key
                    .equals(name)) {
                return stat;
            }
        }

        return null;
    }

    /**
     * Saves the current locals and starts an empty scope. Every push must be paired with popScope.
     */
    public final void pushScope() {
        scopeStack.addElement(locals);
        locals = new Vector();
    }

    public final void popScope() {
        // Clears the inner locals before restoring the outer ones. Popping with nothing pushed
        // throws EmptyStackException.
        locals.removeAllElements();
        locals = (Vector) scopeStack.pop();
    }

}
