/*
 * Holds the event keys "input", "dead" and "choice", built once at class load.
 */
package unnamed;

public interface EventTypes {

    String[] EVENT_KEYS = initEventNames();

    static String[] initEventNames() {
        String[] labels = new String[]{"输入", "死亡值", "选项"};
        return new String[]{"input", "dead", "choice"};
    }
}
