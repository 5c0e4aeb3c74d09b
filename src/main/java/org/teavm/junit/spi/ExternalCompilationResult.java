/*
 * Outcome of an external compilation. The error message doubles as the status flag, with null
 * meaning success, and success() reuses one shared instance.
 */
package org.teavm.junit.spi;

public final class ExternalCompilationResult {
    private static final ExternalCompilationResult SUCCESS = new ExternalCompilationResult(null);

    private final String errorMessage;

    private ExternalCompilationResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public static ExternalCompilationResult success() {
        return SUCCESS;
    }

    /**
     * Passing null yields a result that isSuccess reports as successful.
     */
    public static ExternalCompilationResult failure(String errorMessage) {
        return new ExternalCompilationResult(errorMessage);
    }

    public boolean isSuccess() {
        return errorMessage == null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
