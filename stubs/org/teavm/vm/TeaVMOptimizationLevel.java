// Stand-in for the compiler's optimization levels.
package org.teavm.vm;

public enum TeaVMOptimizationLevel {
    SIMPLE,
    ADVANCED,
    FULL
}
