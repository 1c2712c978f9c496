/*
 * Contract for a type that performs one registration step through registerInterface.
 */
package com.xh.common.base;

public interface ModuleInterface {
    void registerInterface();
}
