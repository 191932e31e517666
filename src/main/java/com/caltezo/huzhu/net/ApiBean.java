/*
 * Empty class in the net package with no fields or methods.
 */
package com.caltezo.huzhu.net;

public class ApiBean {

}
