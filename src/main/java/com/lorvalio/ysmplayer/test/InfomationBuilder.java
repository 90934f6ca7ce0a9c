/*
 * Collects device facts for a test report. OS build properties are copied from the static Build
 * fields. Memory, storage, CPU, network and identity values are read from /proc files, StatFs and
 * system services. Each private helper catches its own exceptions and falls back to an empty
 * string, zeros or a partial result, so a single failing source does not stop the report.
 * getSystemInfo gathers these helpers' results into one SystemInfo.
 */
package com.lorvalio.ysmplayer.test;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 一些底层信息获取工具类
 *
 */
public class InfomationBuilder {
    /**
     * Builds a new OsBuildInfo on every call from values fixed for the running OS image, so no
     * Context is needed.
     */
    public static OsBuildInfo getOsBuildInfo(){
        OsBuildInfo obInfo = new OsBuildInfo();
        obInfo.setProduct(Build.PRODUCT);
        obInfo.setCpuABI(Build.CPU_ABI);
        obInfo.setTags(Build.TAGS);
        obInfo.setVersionCodesBase(Build.VERSION_CODES.BASE);
        obInfo.setVersionRelease(Build.VERSION.RELEASE);
        obInfo.setModel(Build.MODEL);
        obInfo.setOsSDK(Build.VERSION.SDK_INT);
        obInfo.setDevice(Build.DEVICE);
        obInfo.setDisplay(Build.DISPLAY);
        obInfo.setBrand(Build.BRAND);
        obInfo.setBoard(Build.BOARD);
        obInfo.setFingerPrint(Build.FINGERPRINT);
        obInfo.setOsId(Build.ID);
        obInfo.setManufacturer(Build.MANUFACTURER);
        obInfo.setUser(Build.USER);
        return obInfo;
    }

    /**
     * A null context gives an empty MAC address at once. The identity helpers hit an exception,
     * which they catch, and return an empty string.
     */
    public static SystemInfo getSystemInfo(Context context){
        SystemInfo si = new SystemInfo();
        si.setTotalMemory(getTotalMemory());
        si.setAndroidId(getAndroidId(context));
        si.setCpuInfo(getCpuInfo());
        si.setDeviceId(getDeviceId(context));
        si.setMacAddress(getMacAddress(context));
        si.setRomMemory(getRomMemroy());
        si.setSdcardMemory(getSDCardMemory());
        si.setStartupTime(getUpTime());
        return si;
    }

    /**
     * Returns the raw text lines of /proc/meminfo without parsing them. If reading fails partway,
     * it returns the lines read so far, which may be an empty array.
     */
    private static String[] getTotalMemory()
    {
        // 系统内存信息文件
        String path="/proc/meminfo";
        List<String> result = new LinkedList<String> ();
        try{
            FileReader fr=new FileReader(path);
            BufferedReader br=new BufferedReader(fr,8192);
            String tmp = null;
            while( (tmp = br.readLine()) != null){
                result.add(tmp);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Free space in bytes: available blocks times block size, multiplied as longs so that large
     * volumes do not overflow int.
     */
    private static Long getAvailableMemorySize(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Long.valueOf(availableBlocks * blockSize);
    }

    /**
     * Total capacity in bytes, worked out the same way: block count times block size.
     */
    private static Long getMemorySize(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Long.valueOf(totalBlocks * blockSize);
    }

    /**
     * Index 0 is the total and index 1 is the available bytes of the data partition. On any
     * exception both become 0.
     */
    private static Long[] getRomMemroy() {
        Long[] memory = new Long[2];
        try {
            // total memory
            String path = Environment.getDataDirectory().getPath();
            memory[0] = getMemorySize(path);
            memory[1] = getAvailableMemorySize(path);

        } catch (Exception ex) {
            ex.printStackTrace();
            memory[0] = Long.valueOf(0);
            memory[1] = Long.valueOf(0);
        }
        return memory;
    }

    /**
     * Same layout as getRomMemroy. When external storage is not mounted, it returns both entries
     * as null, not 0, so callers can tell an unmounted card from a failed read.
     */
    private static Long[] getSDCardMemory() {
        Long[] memory = new Long[2];
        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return memory;
            }

            String path = Environment.getExternalStorageDirectory().getPath();
            // total memory
            memory[0] = getMemorySize(path);
            // available memory
            memory[1] = getAvailableMemorySize(path);

        } catch (Exception ex) {
            ex.printStackTrace();
            memory[0] = Long.valueOf(0);
            memory[1] = Long.valueOf(0);
        }
        return memory;
    }

    /***
     * get cpu items information
     * Processor 取第一行从第3个成员起的所有成员
     * BogoMIPS 取第二行的第3个成员
     *
     * @return String[Processor][BogoMIPS]
     */
    private static String[] getCpuInfo() {

        // Worked example: a first line "Processor : ARMv7 rev 1" splits into [Processor, :, ARMv7,
        // rev, 1], giving "ARMv7 rev 1 " with a trailing space. A second line "BogoMIPS : 38.40"
        // gives "38.40". On IOException the entries keep whatever they held, starting from "".
        String cpuInfoPath = "/proc/cpuinfo";
        String line = "";
        String[] cpuInfo = { "", "" };
        String[] fields;
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            line = reader.readLine();
            fields = line.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }
            line = reader.readLine();
            fields = line.split("\\s+");
            cpuInfo[1] += fields[2];

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cpuInfo;
    }

    /**
     * Returns "" when the context is null, when the lookup throws, or when the connection info has
     * no MAC address.
     */
    private static String getMacAddress(Context context) {
        // Wifi mac地址
        WifiManager wifi = null;
        if (null == context) {
            return "";
        }
        String macAddress = "";
        try
        {
            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = wifi.getConnectionInfo();
            if (null != info.getMacAddress())
            {
                macAddress = info.getMacAddress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Milliseconds since boot, including time spent in deep sleep.
     */
    private static long getUpTime() {
        return SystemClock.elapsedRealtime();
    }
    /**
     * Returns "" if the lookup throws.
     */
    private static String getDeviceId(Context context) {
        String id = "";
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Reads the ANDROID_ID secure setting and returns "" if the lookup throws.
     */
    private static String getAndroidId(Context context) {
        String devceId = "";
        try
        {
            ContentResolver cr = context.getContentResolver();
            devceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devceId;
    }
}
