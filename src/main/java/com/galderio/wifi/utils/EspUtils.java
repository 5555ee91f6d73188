/*
 * Static helpers for the Wi-Fi code: regex checks for names, passwords and four-digit codes, two
 * dotted version comparers, hex formatting of integer lists, logging of handler error codes,
 * picking a cache directory, copying asset files to disk and classifying a scan result's security.
 * The two comparers run the same part-by-part walk and differ only when the parts compare equal.
 * copyFileFromAssets opens an asset and hands the stream to copyFile, which takes ownership and
 * closes it.
 */
package com.galderio.wifi.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.ScanResult;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.RegexUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class EspUtils {

    /**
     * Accepts 2 to 16 characters, each in 0x20–0x7F or in the CJK range U+4E00–U+9FA5. "ab" passes
     * and "a" fails.
     */
    public static boolean isName(String s) {
        return  RegexUtils.isMatch("^[\\x20-\\x7f\\u4e00-\\u9fa5]{2,16}$", s);
    }

    /**
     * Accepts 6 to 16 ASCII letters or digits. "abc123" passes and "abc12!" fails.
     */
    public static boolean isPassword(String s) {
        return  RegexUtils.isMatch("^[0-9a-zA-Z]{6,16}$", s);
    }

    /**
     * True only for exactly four digits: "0123" is true, while "12a4" and null are false. The
     * length check also rules out the empty string that the pattern alone would accept.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.length() != 4) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    // 比较 version1 与 version2 的版本号，字符串相同时返回 true
    public static boolean compareVersions1(String version1, String version2) {
        // A null or empty argument on either side gives false before any splitting.
        if (version1 == null ||version2 == null || TextUtils.equals(version1,"") || TextUtils.equals(version2, "")){
            return false;
        }
        // Integer.parseInt is applied to each part, so a part such as "2b" in "1.2b" throws
        // NumberFormatException.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");

        // Identical strings give true here, while compareVersions gives false for them.
        if(version1.equals(version2)) return true; //相等

        // 如果version1 位数等于version2 位数
        if (parts1.length == parts2.length)
        {
            // With the same number of parts, the first differing part decides. If all parts are
            // numerically equal, as in "1.02" against "1.2", the last index returns true.
            for (int i = 0; i < parts1.length; i++)
            {

                if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i]))
                {
                    // 版本1 大于版本2
                    return true;
                }
                else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i]))
                {
                    // 版本1 小于版本2
                    return false;
                }
                else if (Integer.parseInt(parts1[i]) == Integer.parseInt(parts2[i]))
                {
                    // 当前位相等
                   if (i == parts1.length - 1)
                   {
                       return true;
                   }
                }

            }
        }
        else if (parts1.length > parts2.length)
        // 如果 version1 的位数 大于 version2 的位数
        {
            // version1 is longer, so the shared prefix is compared first. "1.3.0" against "1.2"
            // returns true at index 1.
            for (int i = 0; i < parts2.length; i++)
            {

                if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i]))
                {
                    // 版本1 大于版本2
                    return true;
                }
                else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i]))
                {
                    // 版本1 小于版本2
                    return false;
                }
                else if (Integer.parseInt(parts1[i]) == Integer.parseInt(parts2[i]))
                {
                    // 相等
                    // 如果当前比较就是version2的最后一位，则接着检查version1剩余的位
                    if (i == parts2.length - 1)
                    {
                        // Checks the parts past the last shared index. Any nonzero extra part
                        // makes version1 greater: "1.2.1" against "1.2" gives true, "1.2.0"
                        // against "1.2" gives false.
                        for (i++; i < parts1.length; i++)
                        {
                            if (Integer.parseInt(parts1[i]) != 0)
                            {
                                return true;
                            }
                            if (i == parts1.length - 1)
                            {
                                return  false;
                            }
                        }
                    }
                }
            }
        }
        else
        // 如果 version1 的位数 小于 version2 的位数
        {
            // version1 is shorter. "1.2" against "1.2.5" returns false at version1's last part,
            // and "1.3" against "1.2.5" returns true.
            for (int i = 0; i < parts1.length; i++)
            {

                if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i]))
                {
                    // 版本1 大于版本2
                    return true;
                }
                else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i]))
                {
                    // 版本1 小于版本2
                    return false;
                }
                else if (Integer.parseInt(parts1[i]) == Integer.parseInt(parts2[i]))
                {
                    // 如果 version1 不止一位，且当前比较就是version1的最后一位
                    if (parts1.length != 1 && i == parts1.length - 1)
                    {
                        // version1 比version2 小则 不更新
                        return false;
                    }
                }
            }
        }

        // Reached only when version1 has a single part equal to version2's first part, as in "1"
        // against "1.5", which gives false.
        return false;
    }

    // 判断version1 是否大于 version2，字符串相同时返回 false
    public static boolean compareVersions(String version1, String version2) {
        // Strictly greater, compared numerically and not by text: "1.10" against "1.9" is true
        // because 10 > 9.
        if (version1 == null ||version2 == null || TextUtils.equals(version1,"") || TextUtils.equals(version2, "")){
            return false;
        }
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");

        if(version1.equals(version2)) return false; //相等

        // 如果version1 位数等于version2 位数
        if (parts1.length == parts2.length)
        {
            // If all parts are numerically equal, as in "1.02" against "1.2", this returns false,
            // unlike compareVersions1.
            for (int i = 0; i < parts1.length; i++)
            {

                if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i]))
                {
                    // 版本1 大于版本2
                    return true;
                }
                else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i]))
                {
                    // 版本1 小于版本2
                    return false;
                }
                else if (Integer.parseInt(parts1[i]) == Integer.parseInt(parts2[i]))
                {
                    // 当前位相等
                    if (i == parts1.length - 1)
                    {
                        return false;
                    }
                }

            }
        }
        else if (parts1.length > parts2.length)
        // 如果 version1 的位数 大于 version2 的位数
        {
            // A longer version1 wins only through a higher shared part or a nonzero extra part.
            // "1.2.3" against "1.2" is true, and "1.2.0" against "1.2" is false.
            for (int i = 0; i < parts2.length; i++)
            {

                if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i]))
                {
                    // 版本1 大于版本2
                    return true;
                }
                else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i]))
                {
                    // 版本1 小于版本2
                    return false;
                }
                else if (Integer.parseInt(parts1[i]) == Integer.parseInt(parts2[i]))
                {
                    // 相等
                    // 如果当前比较就是version2的最后一位，则接着检查version1剩余的位
                    if (i == parts2.length - 1)
                    {
                        for (i++; i < parts1.length; i++)
                        {
                            if (Integer.parseInt(parts1[i]) != 0)
                            {
                                return true;
                            }
                            if (i == parts1.length - 1)
                            {
                                return  false;
                            }
                        }
                    }
                }
            }
        }
        else
        // 如果 version1 的位数 小于 version2 的位数
        {
            // A shorter version1 is never greater when its parts match version2's prefix. "1.2"
            // against "1.2.1" is false.
            for (int i = 0; i < parts1.length; i++)
            {

                if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i]))
                {
                    // 版本1 大于版本2
                    return true;
                }
                else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i]))
                {
                    // 版本1 小于版本2
                    return false;
                }
                else if (Integer.parseInt(parts1[i]) == Integer.parseInt(parts2[i]))
                {
                    // 如果 version1 不止一位，且当前比较就是version1的最后一位
                    if (parts1.length != 1 && i == parts1.length - 1)
                    {
                        // version1 比version2 小则 不更新
                        return false;
                    }
                }
            }
        }

        // Reached only for a one-part version1 equal to version2's first part.
        return false;
    }

    /**
     * Writes each value as "0x" followed by eight lowercase hex digits and a comma, including
     * after the last one. [1, 255] gives "0x00000001,0x000000ff,", and an empty list gives "".
     */
    public static String printList(List<Integer> ints)
    {
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> it = ints.iterator();
        while (it.hasNext())
        {// hasNext()判断有没有下一个元素
            Integer index = it.next();// next()获得游标(指针)当前位置的元素，并移动游标(指针)向后移动一位
            String item = String.format("0x%08x", index);
            sb.append(item + ",");

        }
        return sb.toString();
    }

    /**
     * Chooses the log line from message.arg1. -3 logs the error code from arg2 together with
     * reportData, -2 logs a data format error and -1 logs a parse error. Any other value logs
     * nothing.
     */
    public static void commonHandlerprinf(Message message, String TAG, String moduleName, String reportData) {
        switch (message.arg1)
        {
            case -3:
                Log.e(TAG,moduleName + "的回复：" + "出错码 = " + message.arg2 + ", 报错信息 = " + reportData);
                break;
            case -2:
                Log.e(TAG,moduleName + "的回复：" + "通信数据格式错误!");
                break;
            case -1:
                Log.e(TAG,moduleName+ "的回复：" + "通信数据解析异常!");
                break;
            default:
                break;
        }
    }

    /**
     * Uses the internal cache only when external storage is both unmounted and removable.
     * Otherwise it uses the external cache and falls back to the internal one when
     * getExternalCacheDir returns null.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            cachePath = context.getCacheDir().getPath();
        } else {
            if (context.getExternalCacheDir() != null)
                cachePath = context.getExternalCacheDir().getPath();
            else cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Never overwrites: an existing destination returns at once, and the finally block still
     * closes the input stream. On any exception the partial file is deleted.
     */
    private static void copyFile(InputStream in, String desName)
    {
        FileOutputStream fout = null;
        try
        {
            File file = new File(desName);
            if (file.exists())
            {
                System.out.println("copyFile file is already exists");
                return;
            }
            else
            {
                // The result of createNewFile is ignored. A missing parent directory throws, which
                // lands in the catch block.
                file.createNewFile();
                fout = new FileOutputStream(desName);
            }
            int nSize = 1444;
            byte[] buffer = new byte[nSize];
            int nLength = -1;
            int nTotalSize = 0;
            // Reads in 1444-byte chunks and logs the running total after each write.
            while ((nLength = in.read(buffer)) != -1)
            {
                nTotalSize = nTotalSize + nLength;
                System.out.println("copyFile complete szie = " + nTotalSize);
                fout.write(buffer, 0, nLength);
            }
            fout.flush();
        }
        catch (Exception e)
        {
            System.out.println("copyFile file error happened");
            e.printStackTrace();
            new File(desName).delete();
            return;
        } finally
        {
            try
            {
                if (in != null) in.close();
                if (fout != null)fout.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Not reached after a caught exception, since the catch block returns.
        System.out.println("copyFile file success");
    }

    /**
     * Looks only at names in the assets root, compared with desName after trimming. Returns false
     * on a match, and true otherwise, including when the listing fails.
     */
    public static boolean isFileNotExists(Context context, String desName)
    {
        // 返回asset resources的assetManager
        AssetManager assetManager = context.getAssets();
        try
        {// 在assets根目录中查找文件
            String[] files = assetManager.list("");
            if(files != null)
            {
                for (String file : files)
                {
                    if (file.equals(desName.trim()))
                    {
                        System.out.println("isFileNotExists " +  desName + " exist");
                        return false;
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println("isFileNotExists " +  desName + "not exist");
            return true;
        }
        System.out.println("isFileNotExists " +  desName + " not exist");
        return true;
    }

    public static void copyFileFromAssets(Context context, String assetsName, String desName)
    {
        // 从assets源目录copy
        try
        {
            // When the asset cannot be opened, the error is logged and the method returns
            // normally, so callers get no sign that it failed.
            copyFile(context.getAssets().open(assetsName), desName);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println("copyFileFromAssets file error happened");
        }
        return;
    }

    /**
     * Any capabilities string containing "WPA", which includes WPA2, gives 2. Otherwise "WEP"
     * gives 1 and anything else gives 0. "[WPA2-PSK-CCMP][ESS]" gives 2 and "[ESS]" gives 0.
     */
    public static int getType(ScanResult result) {
        String capabilities = result.capabilities;
        if (!capabilities.contains("WPA")) {
            if (capabilities.contains("WEP")) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }
}
