// Stand-in for Connect SDK (not served here): the error handed to listeners when a command or connection fails.
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) {
        super(message);
    }
}
