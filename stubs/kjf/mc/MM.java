/*
 * Stand-in for the closed billing/ad SDK "kjf": its media manager, which has nothing to set up here.
 */
package kjf.mc;

public final class MM {
    public static void init() {
    }
}
