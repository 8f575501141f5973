/*
 * Stand-in for the legacy net.minecraft.nbt.NBTException (not the real class): thrown by JsonToNBT
 * for malformed SNBT.
 */
package net.minecraft.nbt;

public class NBTException extends Exception {
    private static final long serialVersionUID = 1L;

    public NBTException(String message) {
        super(message);
    }
}
