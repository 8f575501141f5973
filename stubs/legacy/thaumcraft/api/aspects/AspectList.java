/*
 * Stand-in for the legacy thaumcraft.api.aspects.AspectList (not the real class): aspect amounts
 * in insertion order. add sums, remove subtracts (dropping an aspect at 0 or below).
 */
package thaumcraft.api.aspects;

import java.util.LinkedHashMap;

public class AspectList {
    public LinkedHashMap<Aspect, Integer> aspects = new LinkedHashMap<>();

    public AspectList() {
    }

    public AspectList copy() {
        AspectList copy = new AspectList();
        copy.aspects.putAll(aspects);
        return copy;
    }

    public int size() {
        return aspects.size();
    }

    public Aspect[] getAspects() {
        return aspects.keySet().toArray(new Aspect[0]);
    }

    public int getAmount(Aspect aspect) {
        Integer amount = aspects.get(aspect);
        return amount == null ? 0 : amount;
    }

    public AspectList add(Aspect aspect, int amount) {
        if (aspect != null) aspects.merge(aspect, amount, Integer::sum);
        return this;
    }

    public AspectList remove(Aspect aspect, int amount) {
        int left = getAmount(aspect) - amount;
        if (left <= 0) aspects.remove(aspect);
        else aspects.put(aspect, left);
        return this;
    }

    @Override
    public String toString() {
        return aspects.toString();
    }
}
