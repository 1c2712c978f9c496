// Stand-in for the school file box's (com.xuehai) upload callback.
package com.xuehai.service.file;

public class FileServiceCallback {
    public interface Upload {
        void failed(int code, String msg);

        void remoteFailed(FileServiceStatus.UploadResponse response);

        void success(FileServiceStatus.UploadResponse response);
    }
}
