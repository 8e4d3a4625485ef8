/*
 * Serializable data holder with four public String fields and no behaviour.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class BrandModel implements Serializable {
    public String create_at;
    public String brand_id;
    public String name;
    public String fixed;
}
