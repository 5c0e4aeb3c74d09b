package org.teavm.junit;

/**
 * Platform-name strings for use in {@link SkipPlatform @SkipPlatform} and {@link OnlyPlatform @OnlyPlatform}.
 */
public final class TestPlatform {
    /**
     * Each value equals its constant name; annotations must use exactly these strings.
     */
    public static final String JAVASCRIPT = "JAVASCRIPT";

    @Deprecated
    public static final String WEBASSEMBLY = "WEBASSEMBLY";

    @Deprecated
    public static final String WASI = "WASI";

    public static final String WEBASSEMBLY_GC = "WEBASSEMBLY_GC";
    public static final String C = "C";

    private TestPlatform() {
    }
}
