/*
 * Holds a status number, a description and a request code, with getters and setters. The
 * no-argument constructor sets 0 and empty strings, so the getters return non-null values unless a
 * setter or the other constructor passes null.
 */
package org.zalrora.app3davatarbody.gson;

public class JSONErrorResponse {

    private int status;
    private String description;
    private String request_code;

    public JSONErrorResponse(){
        this.status = 0;
        this.description = "";
        this.request_code = "";
    }

    public JSONErrorResponse(int status, String description, String request_code){
        this.status = status;
        this.description = description;
        this.request_code = request_code;
    }

    public String getDescription() {
        return description;
    }

    public String getRequest_code() {
        return request_code;
    }

    public int getStatus() {
        return status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRequest_code(String request_code) {
        this.request_code = request_code;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
