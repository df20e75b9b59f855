/*
 * Holds the tokens returned by authentication, readable only through getters; UserTrashActivity
 * checks getAccess_token() for null before starting the 3D renderer.
 */
package org.zalrora.app3davatarbody.gson;

public class JSONAuthenticationResponse {

    private String access_token;
    private int expires_in;
    private String id_token;
    private String refresh_token;
    private String token_type;


    /**
     * Parameters come in the order access, expiry, refresh, type, id, which differs from the field
     * order, so callers must pass id_token last. The four-argument form keeps the same order and
     * sets expires_in to 0.
     */
    public JSONAuthenticationResponse(String access_token, int expires_in, String refresh_token, String token_type, String id_token){

        this.access_token = access_token;
        this.expires_in = expires_in;
        this.id_token = id_token;
        this.refresh_token = refresh_token;
        this.token_type = token_type;

    }

    // Without expires_in
    public JSONAuthenticationResponse(String access_token, String refresh_token, String token_type, String id_token){

        this.access_token = access_token;
        this.expires_in = 0;
        this.id_token = id_token;
        this.refresh_token = refresh_token;
        this.token_type = token_type;

    }

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getId_token() {
        return id_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }
}
