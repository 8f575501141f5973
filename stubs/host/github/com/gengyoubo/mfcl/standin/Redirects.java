/*
 * Part of the MFCL stand-in runtime (not the real MFCL): the redirect table filled by every
 * LegacyRedirectProvider, and the call chain run at a hooked legacy call site.
 */
package github.com.gengyoubo.mfcl.standin;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRedirects;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class Redirects implements LegacyRedirects {

    private record Entry(String callerPrefix, String owner, String name, String descriptor, Handler handler) {}

    private final List<Entry> entries = new CopyOnWriteArrayList<>();

    @Override
    public void redirect(String callerPrefix, String owner, String name, String descriptor, Handler handler) {
        entries.add(new Entry(callerPrefix, owner, name, descriptor, handler));
    }

    Object invoke(String caller, String owner, String name, String descriptor, Object receiver,
                  Object[] arguments, LegacyHooks.Original original) throws Throwable {
        List<Entry> matching = entries.stream()
                .filter(entry -> caller.startsWith(entry.callerPrefix()) && entry.owner().equals(owner)
                        && entry.name().equals(name) && entry.descriptor().equals(descriptor))
                .toList();
        return next(matching, 0, caller, receiver, arguments, original);
    }

    private static Object next(List<Entry> chain, int index, String caller, Object receiver,
                               Object[] arguments, LegacyHooks.Original original) throws Throwable {
        if (index == chain.size()) return original.call(receiver, arguments);
        Object result = chain.get(index).handler().handle(new Call() {
            @Override
            public LegacyObject receiver() {
                return receiver == null ? null : StandInRuntime.handle(receiver);
            }

            @Override
            public Object[] arguments() {
                Object[] wrapped = new Object[arguments.length];
                for (int i = 0; i < wrapped.length; i++) wrapped[i] = StandInRuntime.wrap(arguments[i]);
                return wrapped;
            }

            @Override
            public String caller() {
                return caller;
            }

            @Override
            public Object proceed() throws Throwable {
                return StandInRuntime.wrap(next(chain, index + 1, caller, receiver, arguments, original));
            }
        });
        return StandInRuntime.unwrap(result);
    }
}
