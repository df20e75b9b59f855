/*
 * Models the response of a 3D start request: an error_code object of per-step integers, an
 * output_files object of per-step files, a parameters object of per-step number maps, and a
 * request_code. The Gson @SerializedName annotations bind JSON keys such as 3D_MODEL and 12K_RES,
 * which are not valid Java identifiers, to fields prefixed with f. The nested classes are inner
 * classes and keep one field per key. Adding a step therefore means adding a field, its
 * annotation, a constructor argument and a getter.
 */
package org.zalrora.app3davatarbody.gson;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class JSONStart3DResponse {

    private Start3D_error_code error_code;
    private Start3D_output_files output_files;
    private Start3D_parameters parameters;
    private String request_code;

    /**
     * Builds a response without server data. The status goes into the second constructor argument
     * of Start3D_error_code, which is f3D_MODEL, and every other step gets 0. output_files and
     * parameters are null, so callers must check them before use.
     */
    public JSONStart3DResponse(int status, String request_code){

        this.error_code = new Start3D_error_code(0, status, 0, 0, 0, 0, 0, 0);
        this.output_files = null;
        this.parameters = null;
        this.request_code = request_code;

    }

    public JSONStart3DResponse(Start3D_error_code error_code, Start3D_output_files output_files, Start3D_parameters parameters, String request_code){

        this.error_code = error_code;
        this.output_files = output_files;
        this.parameters = parameters;
        this.request_code = request_code;

    }

    public Start3D_error_code getError_code() {
        return error_code;
    }

    public Start3D_output_files getOutput_files() {
        return output_files;
    }

    public Start3D_parameters getParameters() {
        return parameters;
    }

    public String getRequest_code() {
        return request_code;
    }


        /**
         * One integer per step key, read through the getters; the getter names mix getF and getf
         * prefixes, so they must be matched exactly.
         */
        public class Start3D_error_code{

            @SerializedName("HOMOLOGY")
            private int fHOMOLOGY;
            @SerializedName("3D_MODEL")
            private int f3D_MODEL;
            @SerializedName("REST_POSE")
            private int fREST_POSE;
            @SerializedName("3K_RES")
            private int f3K_RES;
            @SerializedName("12K_RES")
            private int f12K_RES;
            @SerializedName("SKELETON")
            private int fSKELETON;
            @SerializedName("1D_MES")
            private int f1D_MES;
            @SerializedName("USER_BASE_MESH")
            private int fUSER_BASE_MESH;


            /**
             * Arguments come in the order HOMOLOGY, 3D_MODEL, REST_POSE, 1D_MES, SKELETON,
             * 12K_RES, 3K_RES, USER_BASE_MESH, which is not the field order. For example, new
             * Start3D_error_code(0, 5, 0, 0, 0, 0, 0, 0) sets only f3D_MODEL to 5.
             */
            public Start3D_error_code(int fHOMOLOGY, int f3D_MODEL, int fREST_POSE, int f1D_MES, int fSKELETON, int f12K_RES, int f3K_RES, int fUSER_BASE_MESH){

                this.fHOMOLOGY = fHOMOLOGY;
                this.f3D_MODEL = f3D_MODEL;
                this.fREST_POSE = fREST_POSE;
                this.f1D_MES = f1D_MES;
                this.fSKELETON = fSKELETON;
                this.f12K_RES = f12K_RES;
                this.f3K_RES = f3K_RES;
                this.fUSER_BASE_MESH = fUSER_BASE_MESH;
            }


            public int getF12K_RES() {
                return f12K_RES;
            }

            public int getF1D_MES() {
                return f1D_MES;
            }

            public int getF3D_MODEL() {
                return f3D_MODEL;
            }

            public int getF3K_RES() {
                return f3K_RES;
            }

            public int getfHOMOLOGY() {
                return fHOMOLOGY;
            }

            public int getfREST_POSE() {
                return fREST_POSE;
            }

            public int getfSKELETON() {
                return fSKELETON;
            }

            public int getfUSER_BASE_MESH() {
                return fUSER_BASE_MESH;
            }
        }

        /**
         * One Start3D_output_file per step key, under the same eight JSON keys as the error codes;
         * a key absent from the JSON leaves its field null.
         */
        public class Start3D_output_files{

            @SerializedName("HOMOLOGY")
            private Start3D_output_file fHOMOLOGY;
            @SerializedName("3D_MODEL")
            private Start3D_output_file f3D_MODEL;
            @SerializedName("REST_POSE")
            private Start3D_output_file fREST_POSE;
            @SerializedName("3K_RES")
            private Start3D_output_file f3K_RES;
            @SerializedName("12K_RES")
            private Start3D_output_file f12K_RES;
            @SerializedName("SKELETON")
            private Start3D_output_file fSKELETON;
            @SerializedName("1D_MES")
            private Start3D_output_file f1D_MES;
            @SerializedName("USER_BASE_MESH")
            private Start3D_output_file fUSER_BASE_MESH;


            /**
             * Takes files in the same order as the error-code constructor, not the field order.
             */
            public Start3D_output_files(Start3D_output_file fHOMOLOGY, Start3D_output_file f3D_MODEL, Start3D_output_file fREST_POSE, Start3D_output_file f1D_MES, Start3D_output_file fSKELETON, Start3D_output_file f12K_RES, Start3D_output_file f3K_RES, Start3D_output_file fUSER_BASE_MESH){

                this.fHOMOLOGY = fHOMOLOGY;
                this.f3D_MODEL = f3D_MODEL;
                this.fREST_POSE = fREST_POSE;
                this.f1D_MES = f1D_MES;
                this.fSKELETON = fSKELETON;
                this.f12K_RES = f12K_RES;
                this.f3K_RES = f3K_RES;
                this.fUSER_BASE_MESH = fUSER_BASE_MESH;
            }


            public Start3D_output_file getF12K_RES() {
                return f12K_RES;
            }

            public Start3D_output_file getF1D_MES() {
                return f1D_MES;
            }

            public Start3D_output_file getF3D_MODEL() {
                return f3D_MODEL;
            }

            public Start3D_output_file getF3K_RES() {
                return f3K_RES;
            }

            public Start3D_output_file getfHOMOLOGY() {
                return fHOMOLOGY;
            }

            public Start3D_output_file getfREST_POSE() {
                return fREST_POSE;
            }

            public Start3D_output_file getfSKELETON() {
                return fSKELETON;
            }

            public Start3D_output_file getfUSER_BASE_MESH() {
                return fUSER_BASE_MESH;
            }
        }

        /**
         * Holds a file's content and extension. Unlike the other classes, its fields are public
         * and also have setters, so either path changes the stored value.
         */
        public class Start3D_output_file{

            public String content_file;
            public String extension;


            /**
             * Content comes first here, while Start3DFileInput in the request class takes the
             * extension first.
             */
            public Start3D_output_file(String content_file, String extension){

                this.content_file = content_file;
                this.extension = extension;
            }


            public String getContent_file() {
                return content_file;
            }

            public String getExtension() {
                return extension;
            }

            public void setContent_file(String parameter) {
                this.content_file = parameter;
            }

            public void setExtension(String parameter) {
                this.extension = parameter;
            }
        }


        /**
         * Holds per-step maps of named float values for HOMOLOGY, 3D_MODEL and 1D_MES only. The
         * getters return the maps themselves, so changes made through them affect this object.
         */
        public class Start3D_parameters{

            @SerializedName("HOMOLOGY")
            private Map<String, Float> fHOMOLOGY;
            @SerializedName("3D_MODEL")
            private Map<String, Float> f3D_MODEL;
            @SerializedName("1D_MES")
            private Map<String, Float> f1D_MES;


            public Start3D_parameters(Map<String, Float> fHOMOLOGY, Map<String, Float> f3D_MODEL, Map<String, Float> f1D_MES){

                this.fHOMOLOGY = fHOMOLOGY;
                this.f3D_MODEL = f3D_MODEL;
                this.f1D_MES = f1D_MES;
            }

            public Map<String, Float> getF1D_MES() {
                return f1D_MES;
            }

            public Map<String, Float> getF3D_MODEL() {
                return f3D_MODEL;
            }

            public Map<String, Float> getfHOMOLOGY() {
                return fHOMOLOGY;
            }
        }
    }
