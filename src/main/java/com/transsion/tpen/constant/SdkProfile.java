/*
 * Declares an empty public class with no fields or methods.
 */
package com.transsion.tpen.constant;

public class SdkProfile {
}
