// Stand-in for the school file box's (com.xuehai) upload request and response.
package com.xuehai.service.file;

public class FileServiceStatus {
    public static class UploadRequest {
        private final String serverType;
        private final String filePath;
        private String folder = "";
        private int syncType;

        public UploadRequest(String serverType, String filePath) {
            this.serverType = serverType;
            this.filePath = filePath;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }

        public void setSyncType(int syncType) {
            this.syncType = syncType;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFolder() {
            return folder;
        }
    }

    public static class UploadResponse {
        private final int code;
        private final String url;

        public UploadResponse(int code, String url) {
            this.code = code;
            this.url = url;
        }

        public int getCode() {
            return code;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "UploadResponse{code=" + code + ", url=" + url + "}";
        }
    }
}
