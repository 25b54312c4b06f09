/*
 * Stand-in for the closed billing/ad SDK "kjf": the callbacks the SDK makes into the game.
 * Only the members MainLet uses.
 */
package kjf;

public interface GM {
    void kjfInitApp();

    void kjfRestartApp() throws Exception;

    void kjfPauseApp() throws Exception;
}
