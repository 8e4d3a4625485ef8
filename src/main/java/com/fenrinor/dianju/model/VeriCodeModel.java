/*
 * Empty Serializable class; it declares no fields, so instances carry no data.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class VeriCodeModel implements Serializable {
}
