/*
 * Holds one run group's base directory, file name, platform support and module flag, with no
 * setters. getKind forwards to the platform's getPlatform.
 */
package org.teavm.junit;

import java.io.File;

class TestRunGroup {
    private File baseDirectory;
    private String fileName;
    private TestPlatformSupport<?> platform;
    private boolean module;

    TestRunGroup(File baseDirectory, String fileName, TestPlatformSupport<?> platform, boolean module) {
        this.baseDirectory = baseDirectory;
        this.fileName = fileName;
        this.platform = platform;
        this.module = module;
    }

    File getBaseDirectory() {
        return baseDirectory;
    }

    String getFileName() {
        return fileName;
    }

    TestPlatformSupport<?> getPlatform() {
        return platform;
    }

    /**
     * The platform name of the underlying platform support.
     */
    String getKind() {
        // Throws NullPointerException if the group was built with a null platform.
        return platform.getPlatform();
    }

    boolean isModule() {
        return module;
    }
}
