/*
 * Declares a serializable class with no fields of its own, only a fixed serialization version.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.io.Serializable;

public class BaMessagepushTokenAO implements Serializable {
	private static final long serialVersionUID = 9148057834024040608L;
}
