/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.melvitro.memory;

public class MyCameraActivity {
}
