/*
 * Stand-in for the Helpshift SDK's InstallException: thrown when Core.install is refused.
 */
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
