/*
 * Wraps an action that is deferred until execute is called.
 */
package torremex.commands;

public class ConfirmRequest {
    private final Runnable action;

    public ConfirmRequest(Runnable action) {
        this.action = action;
    }

    public void execute() {
        action.run();
    }
}
