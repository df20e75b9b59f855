package org.zalrora.app3davatarbody.gson;

/**
 * The answer to a token check: status 1 when the token is still valid, and a message.
 */
public class JSONCheckTokenResponse {

    private int status;
    private String message;

    public JSONCheckTokenResponse(int status, String message){

        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }
}
