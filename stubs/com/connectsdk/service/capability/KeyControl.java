// Stand-in for Connect SDK (not served here): the capability of sending remote-control key codes to a TV.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface KeyControl {
    void sendCustomKeyCode(String keyCode, ResponseListener<Object> listener);
}
