/*
 * Stand-in for MFCL's call-site redirects (not the real MFCL): calls to owner.name descriptor made
 * from legacy classes whose binary name starts with the caller prefix go to the handler.
 */
package github.com.gengyoubo.mfcl.api;

public interface LegacyRedirects {

    void redirect(String callerPrefix, String owner, String name, String descriptor, Handler handler);

    @FunctionalInterface
    interface Handler {
        Object handle(Call call) throws Throwable;
    }

    interface Call {
        /** The receiver, or null for a static call. */
        LegacyObject receiver();

        /** The arguments in descriptor order: legacy objects wrapped, primitives boxed. */
        Object[] arguments();

        /** The binary name of the calling legacy class. */
        String caller();

        /** Runs the next redirect, or the original member, with the original arguments. */
        Object proceed() throws Throwable;
    }
}
