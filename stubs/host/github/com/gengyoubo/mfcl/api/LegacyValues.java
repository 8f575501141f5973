/*
 * Stand-in for MFCL's helpers over legacy collections and arrays (not the real MFCL). Values read
 * out are wrapped (Strings and boxes pass as they are); values handed in are unwrapped.
 */
package github.com.gengyoubo.mfcl.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public interface LegacyValues {

    Map<Object, Object> map(LegacyObject map);

    List<Object> list(LegacyObject collection);

    boolean isInstance(LegacyObject value, String className);

    boolean same(LegacyObject first, LegacyObject second);

    LegacyObject newArray(String componentClassName, int length);

    LegacyObject newList(Collection<?> values);

    void set(LegacyObject arrayOrList, int index, Object value);

    Object get(LegacyObject array, int index);

    int length(LegacyObject array);

    int size(LegacyObject collection);

    void add(LegacyObject collection, Object value);

    void remove(LegacyObject collection, Object value);

    void removeIf(LegacyObject collection, Predicate<Object> filter);

    void clear(LegacyObject collection);

    void put(LegacyObject map, Object key, Object value);

    void removeKey(LegacyObject map, Object key);
}
