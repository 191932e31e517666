/*
 * Contract with reset, update and clear operations for implementing classes.
 */
package com.caltezo.huzhu.model;

public interface IBaseSet {

    void reset();

    void update();

    void clear();
}
