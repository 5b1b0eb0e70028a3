/*
 * Holds only a constant tag equal to this class's simple name.
 */
package com.priletia.vmspreschool;

public class VolleyController {
    public static final String TAG = VolleyController.class.getSimpleName();
}
