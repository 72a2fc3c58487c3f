/*
 * Empty abstract base class, parameterized by a Serializable type, with no members.
 */
package net.pelvonia.oa.mvc.service.ba;

import java.io.Serializable;

public abstract class BaseService<T extends Serializable> {

}
