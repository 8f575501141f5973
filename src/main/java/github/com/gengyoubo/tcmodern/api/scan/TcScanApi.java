package github.com.gengyoubo.tcmodern.api.scan;

/** Holds the shared Scanning Table aspect registry. */
public final class TcScanApi {
    private static final TcScanRegistry REGISTRY = new TcScanRegistry();

    private TcScanApi() {}

    public static TcScanRegistry registry() { return REGISTRY; }
}
