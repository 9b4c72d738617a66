/*
 * Declares the InterfaceParse type, which has no fields or methods.
 */
package com.dradatro.framework.pushnotification.bo;

public class InterfaceParse {
}
