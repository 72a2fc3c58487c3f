/*
 * Unchecked exception that carries only a message, thrown when menu data is missing or a menu
 * permission check fails.
 */
package net.pelvonia.oa.mvc.interceptor;

public class PrevilegeDenyException extends RuntimeException {
    private static final long serialVersionUID = 3836687034440569571L;
    public PrevilegeDenyException(String message) {
        super(message);
    }

}
