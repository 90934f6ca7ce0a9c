package com.calsavex.children.utils;

import com.calsavex.children.utils.QRCodeContentUtil.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Which kind of code the capture screen sees: each branch of ChildCaptureActivity.handleDecode. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeContentUtilTest {

    @Test
    public void eachCodeTheCaptureScreenHandles() {
        assertEquals(ContentType.CC_SCHOOL, QRCodeContentUtil.analyzeContentType("http://box.example.com/login?d=BOX01&r=5521&e=612"));
        assertEquals(ContentType.CC_SCHOOL_WEB, QRCodeContentUtil.analyzeContentType("http://www.example.com/qr?webid=W77&ran=9911"));
        assertEquals(ContentType.CC_TP, QRCodeContentUtil.analyzeContentType("http://tp?ip=192.168.1.20&p=8080&r=4321"));
        assertEquals(ContentType.CC_SCHOOL_SHOP, QRCodeContentUtil.analyzeContentType("https://www.duiba.com.cn/autoLogin/autologin?uid=1"));
        assertEquals(ContentType.YCH_KTV, QRCodeContentUtil.analyzeContentType("http://www.example.com/download/com.aske.idku.apk"));
        assertEquals(ContentType.CC_FUNMILY, QRCodeContentUtil.analyzeContentType("http://www.example.com/app/funmily.html"));
    }

    @Test
    public void unknownCodes() {
        // a web page (opened in the app's browser), plain text, a projection code without its port, nothing
        assertEquals(ContentType.UNKNOWN, QRCodeContentUtil.analyzeContentType("https://www.example.com/news?id=3"));
        assertEquals(ContentType.UNKNOWN, QRCodeContentUtil.analyzeContentType("你好"));
        assertEquals(ContentType.UNKNOWN, QRCodeContentUtil.analyzeContentType("http://tp?ip=192.168.1.20&r=4321"));
        assertEquals(ContentType.UNKNOWN, QRCodeContentUtil.analyzeContentType(""));
        assertEquals(ContentType.UNKNOWN, QRCodeContentUtil.analyzeContentType(null));
    }

    @Test
    public void partnerAppInstalledOrNot() {
        assertTrue(QRCodeContentUtil.isPackageInstalled(RuntimeEnvironment.getApplication().getPackageName(),
                RuntimeEnvironment.getApplication().getPackageManager()));
        assertFalse(QRCodeContentUtil.isPackageInstalled(ContentType.CC_FUNMILY.getPackageName(),
                RuntimeEnvironment.getApplication().getPackageManager()));
        assertFalse(QRCodeContentUtil.isPackageInstalled(ContentType.CC_SCHOOL.getPackageName(),
                RuntimeEnvironment.getApplication().getPackageManager()));
    }
}
