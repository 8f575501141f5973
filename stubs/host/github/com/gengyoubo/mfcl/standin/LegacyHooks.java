/*
 * Part of the MFCL stand-in runtime (not the real MFCL): the call-site hook that legacy stand-in
 * classes call where a redirect may apply. With no open stand-in runtime the original runs.
 */
package github.com.gengyoubo.mfcl.standin;

public final class LegacyHooks {

    /** The original member, called with the raw receiver and arguments. */
    @FunctionalInterface
    public interface Original {
        Object call(Object receiver, Object[] arguments) throws Throwable;
    }

    private static volatile Redirects active;

    private LegacyHooks() {}

    static void activate(Redirects redirects) {
        active = redirects;
    }

    /** Runs the call through every matching redirect and returns the raw (unwrapped) result. */
    public static Object invoke(Class<?> caller, String owner, String name, String descriptor,
                                Object receiver, Object[] arguments, Original original) {
        Redirects redirects = active;
        try {
            return redirects == null ? original.call(receiver, arguments)
                    : redirects.invoke(caller.getName(), owner, name, descriptor, receiver, arguments, original);
        } catch (RuntimeException | Error failure) {
            throw failure;
        } catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }
}
