/*
 * Empty Serializable class with no fields or methods; instances carry no data.
 */
package com.fenrinor.dianju.model;

import java.io.Serializable;

public class CommModel implements Serializable {
}
