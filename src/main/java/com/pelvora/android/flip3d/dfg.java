/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.pelvora.android.flip3d;

public class dfg {
}
