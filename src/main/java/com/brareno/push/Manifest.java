/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant, nested in the manner of
 * a generated manifest class.
 */
package com.brareno.push;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE = "com.neowiz.playstudio.slot.casino.permission.C2D_MESSAGE";
    }
}
