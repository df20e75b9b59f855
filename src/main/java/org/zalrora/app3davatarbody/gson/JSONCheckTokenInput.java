/*
 * Carries client_id, client_secret and username together; the fields are set only by the
 * constructor and have no getters.
 */
package org.zalrora.app3davatarbody.gson;

public class JSONCheckTokenInput {

    private String client_id;
    private String client_secret;
    private String username;


    public JSONCheckTokenInput(String client_id, String client_secret, String username){

        this.client_id = client_id;
        this.client_secret = client_secret;
        this.username = username;
    }

}
