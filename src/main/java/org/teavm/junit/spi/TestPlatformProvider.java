package org.teavm.junit.spi;

import java.util.List;

/**
 * Supplies additional external test platforms.
 */
public interface TestPlatformProvider {
    /**
     * The list may use any subtype of ExternalTestPlatform.
     */
    List<? extends ExternalTestPlatform> getPlatforms();
}
