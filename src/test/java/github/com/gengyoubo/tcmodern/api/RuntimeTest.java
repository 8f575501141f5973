/*
 * Base of the api tests: each test gets a fresh MFCL stand-in runtime over the legacy stand-ins
 * (fresh legacy state) and closes it afterwards.
 */
package github.com.gengyoubo.tcmodern.api;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.standin.StandInRuntime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

public abstract class RuntimeTest {
    protected StandInRuntime runtime;

    @BeforeEach
    protected void openRuntime() {
        runtime = StandInRuntime.open();
    }

    @AfterEach
    protected void closeRuntime() {
        runtime.close();
    }

    /** One item of a legacy key at metadata 0, without a tag. */
    protected static LegacyStack stack(String key) {
        return new LegacyStack(key, 0, 1, "");
    }
}
