/*
 * Declares a recorder's lifecycle: start, stop, keep or discard the take, report state, and
 * release.
 */
package com.calsavex.funmily.util;

public interface RecordInterface {

    public boolean startRecord();

    public void stopRecord();

    public void saveRecord();

    public void dropRecord();

    public boolean isCamAvailable();

    public boolean isRecording();

    public void release();

}
