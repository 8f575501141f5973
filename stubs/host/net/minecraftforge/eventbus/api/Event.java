/*
 * Stand-in for Forge's Event (not the real one): the base of every event. Only events whose class
 * is marked @Cancelable can be canceled; a canceled event skips the listeners that do not
 * receive canceled events.
 */
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Throws UnsupportedOperationException for an event that cannot be canceled. */
    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        canceled = cancel;
    }
}
