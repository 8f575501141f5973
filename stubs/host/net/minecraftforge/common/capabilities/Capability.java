/* Stand-in for Forge's Capability (not the real one): a handle for one capability type, by name. */
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;
    private volatile boolean registered;

    Capability(String name) {
        this.name = name;
    }

    /** The binary name of the capability's type. */
    public String getName() {
        return name;
    }

    /** Whether RegisterCapabilitiesEvent registered the type. */
    public boolean isRegistered() {
        return registered;
    }

    void markRegistered() {
        registered = true;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
