/*
 * Stand-in for Minecraft's NbtAccounter (not the real one): a budget for reading binary NBT. Each
 * tag read charges an estimate of its memory; going over the quota throws a RuntimeException.
 */
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    void account(long bytes) {
        usage += bytes;
        if (usage > quota) {
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage
                    + " bytes where max allowed: " + quota);
        }
    }
}
