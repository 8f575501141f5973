/* Stand-in for MFCL's handle to one legacy object (not the real MFCL). */
package github.com.gengyoubo.mfcl.api;

public interface LegacyObject {

    /** The binary name of the legacy object's class. */
    String typeName();
}
