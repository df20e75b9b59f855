/*
 * Builds a request body of three file entries plus an app_info parameter. Start3DInput holds the
 * three Start3DFileInput entries, each an extension and a content string, and Start3DParameters
 * holds app_info. The nested classes are inner classes, so they are created through an enclosing
 * instance. The setFile methods replace an entry wholesale, so callers need not construct
 * Start3DFileInput themselves.
 */
package org.zalrora.app3davatarbody.gson;

public class JSONStart3DInput {

    private Start3DInput files;
    private Start3DParameters parameters;

    /**
     * Starts with empty contents: the first entry has extension json and the other two jpg, to be
     * filled later through setFile1 to setFile3.
     */
    public JSONStart3DInput(String app_info){

        this.files = new Start3DInput("jpg");
        this.parameters = new Start3DParameters(app_info);

    }

    /**
     * Takes prepared files and sets app_info to an empty string.
     */
    public JSONStart3DInput(Start3DInput files){

        this.files = files;
        this.parameters = new Start3DParameters();

    }

    public Start3DInput getFiles() {
        return files;
    }


    public class Start3DInput{

        private Start3DFileInput input1;
        private Start3DFileInput input2;
        private Start3DFileInput input3;


        public Start3DInput(String extension){

            this.input1 = new Start3DFileInput("json", "");
            this.input2 = new Start3DFileInput(extension, "");
            this.input3 = new Start3DFileInput(extension, "");

        }

        public Start3DInput(Start3DFileInput input1, Start3DFileInput input2, Start3DFileInput input3){

            this.input1 = input1;
            this.input2 = input2;
            this.input3 = input3;

        }

        public Start3DFileInput getInput1() {
            return input1;
        }

        public Start3DFileInput getInput2() {
            return input2;
        }

        public Start3DFileInput getInput3() {
            return input3;
        }

        public void setFile1(String extension, String content){

            input1 = new Start3DFileInput(extension, content);
        }

        public void setFile2(String extension, String content){

            input2 = new Start3DFileInput(extension, content);
        }

        public void setFile3(String extension, String content){

            input3 = new Start3DFileInput(extension, content);
        }


        public class Start3DFileInput{

            private String extension;
            private String content_file;

            public Start3DFileInput(String extension, String content_file){

                this.extension = extension;
                this.content_file = content_file;
            }

            public String getContent_file() {
                return content_file;
            }

            public String getExtension() {
                return extension;
            }
        }
    }


    public class Start3DParameters{

        private String app_info;

        public Start3DParameters(){ this.app_info = ""; }

        public Start3DParameters(String app_info){ this.app_info = app_info; }

        public String getApp_info() { return app_info; }

        public void setApp_info(String app_info) {
            this.app_info = app_info;
        }
    }
}
