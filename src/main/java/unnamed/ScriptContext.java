package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Execution state of a script owned by a Character, with argument, local-variable and scope
 * stacks.
 */
public final class ScriptContext {

    public boolean parallel; 
    public long pauseTime; 
    public boolean skipWaits; 
    public boolean nonBlocking; 
    public short code[]; 
    public String strings[][]; 
    public Vector argsStack = new Vector();
    public Vector localStack = new Vector();
    private Stack scopeStack = new Stack();
    public Hashtable labels = new Hashtable();
    public int args[][]; 
    /** The command count; position is the index of the command that runs next. */
    public int pc; 
    public int position; 
    public Character owner; 
    public boolean running; 
    public boolean paused; 
    /**
     * Argument values at or above 1048576 (2^20) are references to stack entries, not literals.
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
        // Execution starts at the label "main" when it exists, otherwise at label 0.
        if ((label = (Label) labels.get("main")) == null) {
            position = 0;
        } else {
            position = label.index;

        }
    }

    /**
     * Lists the current label's ints and quoted strings, each followed by a space.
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
        // With argsStack size 3, refBase+1 reads argsStack[1] and refBase+4 reads localStack[1].
        // Values below refBase are returned unchanged.
        if ((value = args[position][index]) >= refBase) {
            int ref = value - refBase;
            if (ref < argsStack.size()) {
                return ((Stat) argsStack.elementAt(ref)).getValue();
            } else {
                return ((Stat) localStack
                        .elementAt(ref - argsStack.size())).getValue();
            }
        } else {
            return value;
        }
    }

    public final boolean hasArgs(int index) {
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
    public final Stat findLabel(String s) {
        for (int i = 0; i < localStack.size(); i++) {
            Stat stat;
            if ((stat = (Stat) localStack.elementAt(i)).key
                    .equals(s)) {
                return stat;
            }
        }

        return null;
    }

    /**
     * Saves the current locals and starts an empty scope. Every push must be paired with popScope.
     */
    public final void pushScope() {
        scopeStack.addElement(localStack);
        localStack = new Vector();
    }

    public final void popScope() {
        // Clears the inner locals before restoring the outer ones. Popping with nothing pushed
        // throws EmptyStackException.
        localStack.removeAllElements();
        localStack = (Vector) scopeStack.pop();
    }

}
