/*
 * The reply envelope that every response bean extends.
 */
package com.zallefen.jokes.modle;

/**
 * The server's reply: status 1 is success, msg tells why otherwise.
 */
public class BaseBean {
    public int status;
    public String msg;

    public boolean isSucced() {
        // Any other status, including 0 when the reply has none, means failure.
        return status == 1;
    }
}
