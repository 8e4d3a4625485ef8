/*
 * Carries the int seed that BindingPhone reads from a message Bundle to compute its sign.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class SeedModel implements Serializable {
    public int seed;
}
