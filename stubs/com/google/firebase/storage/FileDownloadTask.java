// Stand-in for Firebase Storage's FileDownloadTask (not served here): the snapshot handed to a
// finished download's listeners.
package com.google.firebase.storage;

public class FileDownloadTask {

    public static class TaskSnapshot {

        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
