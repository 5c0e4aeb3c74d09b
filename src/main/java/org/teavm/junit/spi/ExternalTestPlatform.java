package org.teavm.junit.spi;

/**
 * A test platform whose compilation is implemented outside of the TeaVM JUnit infrastructure.
 */
public interface ExternalTestPlatform {
    /**
     * Unique identifier of this platform.
     */
    String getName();

    /**
     * Name of the built-in platform this platform is based on.
     */
    String getBasePlatform();

    /**
     * Whether this external platform is active in the current environment.
     */
    boolean isEnabled();

    /**
     * Runner alias for browser-target tests.
     */
    String getBrowserRunner();

    /**
     * Compile the methods described by {@code request} into
     * {@link ExternalCompilationRequest#getOutputFile()}.
     */
    ExternalCompilationResult compile(ExternalCompilationRequest request) throws Exception;

    /**
     * Does nothing by default; implementations that hold resources can override it to release
     * them.
     */
    default void close() {
    }
}
