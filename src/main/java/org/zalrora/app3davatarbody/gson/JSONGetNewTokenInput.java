/*
 * Carries client credentials, username and refresh_token as one value. The fields are set only by
 * the constructor and have no getters, so an instance cannot change after creation.
 */
package org.zalrora.app3davatarbody.gson;

public class JSONGetNewTokenInput {

    private String client_id;
    private String client_secret;
    private String username;
    private String refresh_token;

    public JSONGetNewTokenInput(String client_id, String client_secret, String username, String refresh_token){

        this.client_id = client_id;
        this.client_secret = client_secret;
        this.username = username;
        this.refresh_token = refresh_token;
    }

}
