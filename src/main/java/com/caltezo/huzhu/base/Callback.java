/*
 * A single action that takes no arguments and returns nothing, passed around as code to run.
 */
package com.caltezo.huzhu.base;

public interface Callback {
    void execute();
}
