// Stand-in for the ChinaNetCenter (WangSu) WCS Android uploader (com.chinanetcenter.wcs.android.entity.OperationMessage),
// which no registry serves: what went wrong in an upload (HTTP status, or 0 when no reply came, and a message).
package com.chinanetcenter.wcs.android.entity;

public class OperationMessage {
    private final int status;
    private final String message;

    public OperationMessage(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String toString() {
        return "OperationMessage{status=" + status + ", message=" + message + "}";
    }
}
