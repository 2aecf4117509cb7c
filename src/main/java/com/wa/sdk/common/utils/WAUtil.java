/*
 * Static helpers for an Android app that read manifest meta-data, device, build, locale and
 * network properties, hash strings and files, convert prices between micro-units and decimal
 * amounts, check permissions and installed packages, parse APK files and channel tags, measure
 * views and check phone numbers. The methods keep no shared state beyond a constant log tag and
 * can be called in any order. The few internal links are that getDeviceId and getAndroidId gate on
 * booleans read through getMataDatasFromManifest, the hash helpers share convertByteToHex, and
 * getSignSHAWithMD5 feeds a SHA digest into getMD5Hex. Many methods catch failures and return ""
 * or null instead of throwing.
 */
package com.wa.sdk.common.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.wa.sdk.common.bean.WAApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Provides utility operations
 */
public class WAUtil {

    /**
     * Log tag for the meta-data, device ID and Android ID helpers; the SIM, APK and signature
     * helpers log under a separate literal tag.
     */
    private static final String TAG = "WAUtil";

    /**
     * Reads one manifest meta-data value and turns it into text with String.valueOf, so a boolean
     * comes back as "true" and an integer as "123". It returns "" when the package has no
     * meta-data Bundle, when the key is absent, or when the package lookup fails. A key that is
     * present but mapped to null yields the text "null".
     */
    public static String getMataDataFromManifest(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                return "";
            }
            if (metaData.containsKey(key)) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns the whole meta-data Bundle. The result is null both when the manifest declares no
     * meta-data and when the lookup fails, so callers must null-check it, as getDeviceId and
     * getAndroidId do.
     */
    public static Bundle getMataDatasFromManifest(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the telephony identifier of the first slot, or "" when the feature is off, when the
     * platform reports none, or when the call throws (for example a SecurityException without the
     * phone-state permission). The lint annotation only silences the build-time permission check;
     * it grants nothing at run time.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        // Device ID reading is opt-in: without the manifest boolean set to true this always
        // returns an empty string. A missing meta-data Bundle counts as not enabled.
        Bundle metaData = getMataDatasFromManifest(context);
        boolean enableIM = metaData != null && metaData.getBoolean(
                "com.wa.sdk.interface.ENABLE_IM", false);
        if(!enableIM){
            return "";
        }
        String deviceId = null;
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The telephony call used depends on the API level: plain getDeviceId below M, the
            // slot-taking overload for M up to O, and getImei from O on. The first slot (index 0)
            // is read.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                deviceId = tm.getDeviceId();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                deviceId = tm.getDeviceId(0);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                deviceId = tm.getImei(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        // A null from any of the three telephony calls, or an exception that left deviceId unset,
        // becomes "", so callers never receive null.
        return deviceId != null ? deviceId : "";
    }


    /**
     * Get device type
     */
    public static String getDeviceType() {
        // Brand and model are joined by one space, so brand "Brand" and model "M1" give "Brand
        // M1".
        return android.os.Build.BRAND + " " + android.os.Build.MODEL;
    }

    /**
     * Get client os version(sdk int)
     */
    public static int getClientOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Get client os version name
     */
    public static String getClientOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get client model
     */
    public static String getClientModel() {

        return Build.MODEL;
    }

    /**
     * Get client board
     */
    public static String getClientBoard() {
        return Build.BOARD;
    }

    /**
     * Get client device
     */
    public static String getClientDevice() {

        return Build.DEVICE;
    }

    /**
     * Get client build id
     */
    public static String getClientBuildId() {

        return Build.ID;
    }

    /**
     * Get client brand
     */
    public static String getClientBrand() {

        return Build.BRAND;
    }

    /**
     * Get client build time
     */
    public static long getClientBuildTime() {

        // Build.TIME is the build timestamp in milliseconds since the epoch, not seconds.
        return Build.TIME;
    }

    public static String getCurrentCountryCode() {
        // Uses the country of the default locale rather than the SIM or network, and can be ""
        // when that locale carries no region.
        return Locale.getDefault().getCountry();
    }

    /**
     * Get the SIM operator mcc-mnc code
     *
     * @param context
     * @return the operator code, or empty string if it could not be read
     */
    public static String getSimOperator(Context context) {
        // Starts as "" so that any exception, including a null telephony service, yields "".
        // Otherwise the value is whatever the telephony service reports.
        String simCode = "";
        try{
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCode = telManager.getSimOperator();
        } catch (Exception e) {
            LogUtil.e("WA_INTERFACE_3.9.5", LogUtil.getStackTrace(e));
        }
        return simCode;
    }


    /**
     * Get the total size of the data storage, formatted
     *
     * @param context
     */
    public static String getStorageSize(Context context) {
        // Reports the total size of the data partition, not the free space, as a locale-formatted
        // string from Formatter.formatFileSize.
        File f = Environment.getDataDirectory();
        StatFs sf = new StatFs(f.getPath());
        long count;
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Each factor is stored in a long before the multiply, so the product cannot overflow
            // int. For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes.
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            count = blockSize * blockCount;
        } else {
            try {
                count = sf.getTotalBytes();
            } catch (NoSuchMethodError ne) {
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                count = blockSize * blockCount;
            }
        }
        return Formatter.formatFileSize(context, count);
    }

    /**
     * Get current timestamp in seconds
     */
    public static Long getCurrentTimestamp() {
        // Integer division truncates milliseconds to whole seconds, so 5,999 ms becomes 5.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The MD5
     *
     * @param str
     * @throws NoSuchAlgorithmException
     */
    public static String getMD5Hex(String str) throws NoSuchAlgorithmException {
        // The text is encoded with the platform default charset (UTF-8 on Android) before hashing,
        // and the 16-byte digest becomes 32 lowercase hex characters. A null str throws
        // NullPointerException.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(str.getBytes());
        return convertByteToHex(md5.digest());
    }

    /**
     * The MD5 of file
     *
     * @param fileName
     * @return null if the file does not exist
     * @throws IOException
     */
    public static String getFileMD5(String fileName) throws IOException, NoSuchAlgorithmException {
        // Returns null for a path that does not exist. Otherwise it streams the file through MD5
        // in 16 KiB chunks, so memory use does not grow with file size.
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            int bufferSize = 16384;
            byte[] buffer = new byte[bufferSize];
            int length;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((length = fileInputStream.read(buffer)) != -1) {
                // Only the first length bytes are fed to the digest, so the stale tail of the
                // buffer after a short final read is never hashed.
                md5.update(buffer, 0, length);
            }
            return convertByteToHex(md5.digest());
        } finally {
            // Closing in finally releases the stream even when read or getInstance throws. Those
            // exceptions still propagate to the caller.
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    /**
     * The SHA
     *
     * @param input
     */
    public static String getSHAWithBase64(String input) {
        // "SHA" is the Java alias for SHA-1, giving a 20-byte digest. Base64.DEFAULT wraps long
        // lines and adds a trailing newline, so the result is 28 characters plus "\n". Null input
        // returns "".
        if (input == null) {
            return "";
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA");
            sha.update(input.getBytes());
            byte[] output = sha.digest();
            return Base64.encodeToString(output, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fingerprints a signing certificate in three steps: SHA-1 over the signature bytes, Base64
     * with NO_WRAP (28 characters, no newline), then MD5 of that text as 32 hex characters. A null
     * signature, or a missing algorithm, gives "".
     */
    public static String getSignSHAWithMD5(Signature signature) {
        if (signature != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                return getMD5Hex(Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Convert the price to dollar
     *
     * @param price
     */
    public static float microsToDollar(long price) {
        // Moves the decimal point six places left, so 1,990,000 micros becomes 1.99. The result is
        // a float, which keeps only about seven significant digits; 123,456,789,012 micros comes
        // back near 123456.79.
        try {
            return new BigDecimal(price).movePointLeft(6).floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return (float) price / 1000000;
        }
    }

    /**
     * Convert the dollar to price
     *
     * @param dollerPrice
     */
    public static long dollerToMicros(float dollerPrice) {
        try {
            // Goes through String.valueOf so that the float's shortest decimal text is used rather
            // than its exact binary value. For example, 0.29f becomes "0.29" and then 290000,
            // whereas the binary value 0.28999999... would truncate to 289999. longValue drops any
            // fraction below one micro. NaN and infinite inputs produce text BigDecimal rejects,
            // which sends them to the catch branch.
            return new BigDecimal(String.valueOf(dollerPrice)).movePointRight(6).longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return (long) dollerPrice * 1000000;
        }
    }

    /**
     * Get time zone offset(ex:+0800)
     */
    public static String getTimeZone() {
        // Pattern "Z" gives an RFC 822 offset such as +0800 or -0500. The offset is taken at the
        // current instant, so daylight saving in effect now is reflected.
        String timeZone;
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
        timeZone = sdf.format(new Date(System.currentTimeMillis()));
        return timeZone;
    }

    public static String getIPAddress(boolean v4) {
        StringBuilder sb = new StringBuilder();
        try{
            Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces();
            while (intfs.hasMoreElements()) {
                NetworkInterface inf = intfs.nextElement();
                Enumeration<InetAddress> address = inf.getInetAddresses();
                while (address.hasMoreElements()) {
                    InetAddress addr = address.nextElement();

                    if ((!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) && addr.isSiteLocalAddress()) {
                        String ip = addr.getHostAddress();
                        if (ip != null && v4) {
                            return ip;
                        } else {
                            sb.append(addr.getHostAddress() + "\n");
                        }
                    }
                }
            }
        }catch (SocketException e){
        }
        return sb.toString();
    }

    /**
     * Returns "" when there is no Wi-Fi service or no connection info. Otherwise it returns the
     * address exactly as the platform reports it, without converting a null result.
     */
    public static String getMac(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(wifiMan == null) {
            return "";
        }
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        if(wifiInf == null) {
            return "";
        }
        String macAddr = wifiInf.getMacAddress();
        return macAddr;
    }

    /**
     * Convert byte to hex
     *
     * @param hash
     */
    private static String convertByteToHex(byte[] hash) {
        // Each byte is masked to 0–255 and 0x100 is added so the hex text always has three digits,
        // then the leading "1" is dropped. For example, 0x0A gives 266, which is "10a" and becomes
        // "0a"; the byte -1 gives 511, which is "1ff" and becomes "ff".
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            buf.append(Integer.toString((hash[i] & 0xFF) + 0x100, 16).substring(1));
        }
        return buf.toString();
    }

    /**
     * Checks that every listed permission is declared in the app's own manifest, not that it has
     * been granted at run time. A null or empty collection returns true without any lookup. If the
     * package lookup fails, the declared set stays empty and any non-empty request returns false.
     */
    public static boolean checkPermissions(Context context, Collection<String> permissions) {
        if (null == permissions || permissions.isEmpty()) {
            return true;
        }
        Context applicationContext = context.getApplicationContext();
        PackageManager pm = applicationContext.getPackageManager();
        Set<String> requestedPermissions = new TreeSet<String>();
        try {
            PackageInfo packageinfo = null;
            packageinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions2 = packageinfo.requestedPermissions;
            if (permissions2 != null) {
                for (String s : permissions2) {
                    requestedPermissions.add(s);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return requestedPermissions.containsAll(permissions);
    }


    /**
     * GET APK INFO
     * **/
    public static WAApkInfo getAPKInfo(String filePath){

        // Parses the APK at filePath through a platform parser class reached by reflection and
        // returns its package name, version code, version name and signatures. Any failed lookup,
        // unexpected signature or thrown exception ends in null.
        try {
            Class<?> packageParserCls = Class.forName("android.content.pm.PackageParser");
            Constructor<?>[] packageParserConstructors = packageParserCls.getDeclaredConstructors();
            if(packageParserConstructors != null && packageParserConstructors.length >= 1) {
                Object packageParserObj = null;
                int target = 0;
                // Only the first declared constructor is tried. A no-argument constructor is
                // called bare, a one-argument constructor gets the path, and any other arity gives
                // up with null.
                Constructor<?> packageParserConstructor = packageParserConstructors[target];
                Class<?>[] params = packageParserConstructor.getParameterTypes();
                if(params == null || params.length < 1) {
                    packageParserObj = packageParserConstructor.newInstance();
                }else if(params.length == 1) {
                    packageParserObj = packageParserConstructor.newInstance(filePath);
                }else{
                    return null;
                }

                // The default display metrics are used only when the four-argument parsePackage
                // overload is the one found.
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                // getDeclaredMethods returns methods in no specified order, so when several public
                // parsePackage overloads exist, whichever comes first is used.
                Method[] publicMethods = packageParserCls.getDeclaredMethods();
                Method parsePackageMethod = null;
                for(Method method : publicMethods) {
                    if(Modifier.isPublic(method.getModifiers()) && "parsePackage".equals(method.getName())){
                        parsePackageMethod = method;
                        LogUtil.e("WA_INTERFACE_3.9.5", "Find parsePackage method success");
                        break;
                    }
                }
                if(parsePackageMethod == null){
                    LogUtil.e("WA_INTERFACE_3.9.5", "Find parsePackage method failed");
                    return null;
                }
                Object parsePackageValue = null;
                Class<?>[] paramsParsePackage = parsePackageMethod.getParameterTypes();
                Object[] parsePackageParams = new Object[paramsParsePackage.length];
                int paramsParsePackageCount = paramsParsePackage.length;
                // Arguments are placed by parameter type into fixed slots: File and int flags for
                // two parameters, and File, String path, DisplayMetrics and int flags for four.
                // For any other count the array stays all null, and a primitive parameter then
                // makes invoke throw, which the outer catch turns into null.
                if(paramsParsePackageCount == 2) {
                    for(Class<?> p :paramsParsePackage) {
                        if(File.class.getName().equals(p.getName())) {
                            parsePackageParams[0] = new File(filePath);
                        }else if(int.class.getName().equals(p.getName())) {
                            parsePackageParams[1] = PackageManager.GET_SIGNATURES;
                        }
                    }
                }else if(paramsParsePackageCount == 4) {
                    for(Class<?> p :paramsParsePackage) {
                        if(File.class.getName().equals(p.getName())) {
                            parsePackageParams[0] = new File(filePath);
                        }else if(String.class.getName().equals(p.getName())) {
                            parsePackageParams[1] = filePath;
                        }else if(DisplayMetrics.class.getName().equals(p.getName())) {
                            parsePackageParams[2] = metrics;
                        }else if(int.class.getName().equals(p.getName())) {
                            parsePackageParams[3] = PackageManager.GET_SIGNATURES;
                        }
                    }
                }
                parsePackageValue = parsePackageMethod.invoke(packageParserObj, parsePackageParams);
                if(parsePackageValue == null){
                    return null;
                }
                // Logs the runtime class of the parsed package, the object whose fields are read
                // below.
                LogUtil.e("WA_INTERFACE_3.9.5", parsePackageValue.getClass().getName());

                //PACKAGE INFO TO BUILD APK INFO
                Method collectCertificatesMethod = null;
                // collectCertificates is searched for the same way among the public declared
                // methods. It fills the signatures on the parsed package object that is passed to
                // it.
                for(Method method : publicMethods) {
                    if(Modifier.isPublic(method.getModifiers()) && "collectCertificates".equals(method.getName())){
                        collectCertificatesMethod = method;
                        LogUtil.e("WA_INTERFACE_3.9.5", "Find collectCertificates method success");
                        break;
                    }
                }
                if(collectCertificatesMethod == null){
                    LogUtil.e("WA_INTERFACE_3.9.5", "Find collectCertificates method failed");
                    return null;
                }
                Class<?>[] paramsCollectCertificate = collectCertificatesMethod.getParameterTypes();
                Object[] paramsCollectCertificateParams = new Object[paramsCollectCertificate.length];
                int counts = paramsCollectCertificateParams.length;
                // For the two-parameter form, the parsed package goes first and the signature flag
                // second. Other arities are invoked with null arguments.
                if(counts == 2) {
                    paramsCollectCertificateParams[0] = parsePackageValue;
                    paramsCollectCertificateParams[1] = PackageManager.GET_SIGNATURES;

                }
                Class<?> returnType = collectCertificatesMethod.getReturnType();
                Object collectCertificatesRet = collectCertificatesMethod.invoke(packageParserObj, paramsCollectCertificateParams);
                // A boolean return value of false means certificates could not be collected, and
                // the method returns null. A void or other return type is accepted without any
                // check.
                if(!boolean.class.getName().equals(returnType.getName())){
                    //NOP
                }else{
                    if(!(Boolean)collectCertificatesRet){
                        return null;
                    }
                }

                WAApkInfo apkInfo = new WAApkInfo();
                // Only fields declared directly on the parsed package's class are scanned, not
                // inherited ones. A field that is not found leaves the matching WAApkInfo property
                // unset rather than failing.
                Field[] parsePackageValueFields = parsePackageValue.getClass().getDeclaredFields();
                for(Field field : parsePackageValueFields){
                    if("mSignatures".equals(field.getName())){
                        apkInfo.setSignatures((Signature[])field.get(parsePackageValue));
                    }else if("packageName".equals(field.getName())){
                        apkInfo.setPackageName((String)field.get(parsePackageValue));
                    }else if("mVersionCode".equals(field.getName())){
                        apkInfo.setVersionCode((Integer)field.get(parsePackageValue));
                    }else if("mVersionName".equals(field.getName())){
                        apkInfo.setVersionName((String)field.get(parsePackageValue));
                    }
                }
                return apkInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans every installed package for an exact name match and returns the first signature
     * encoded as hex characters by toCharsString. It returns null when the package is not found or
     * has no signatures, and a null packageName throws.
     */
    public static String getInstalledAppSignatures(Context context, String packageName){
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for(PackageInfo pi : packageInfos){
            if(!packageName.equals(pi.packageName)){
                continue;
            }
            Signature[] sigs = pi.signatures;
            if(sigs == null || sigs.length < 1) {
                LogUtil.e("WA_INTERFACE_3.9.5", "No signature info");
                return null;
            }
            return sigs[0].toCharsString();
        }
        return null;
    }

    public static String getCurrentLanguage(Context context) {
        // Reads the configuration locale and returns its language code, such as "en", or "" if the
        // locale is null.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null? "" : locale.getLanguage();
    }

    /**
     * Unlike getDeviceId, this lookup is on by default: it is skipped only when the manifest
     * boolean is explicitly false. A missing meta-data Bundle counts as enabled.
     */
    public static String getAndroidId(Context context){
        Bundle metaData = getMataDatasFromManifest(context);
        boolean needAndId = metaData == null || metaData.getBoolean("com.wa.sdk.interface.ENABLE_AND", true);
        if( !needAndId){
            return "";
        }
        String andId = "";
        try {
            // Scans the nested classes of a class loaded by name for one whose full name matches
            // secureClsName.
            Class[] secClasses = Class.forName("android"+".pro"+"vider."+"Set"+"tin"+"gs").getDeclaredClasses();
            Class secureClass = null;
            String secureClsName = "android"+".pro"+"vider."+"Set"+"tings$Sec"+"ure";
            for(int i=0; secClasses!= null && i<secClasses.length; i++) {
                // Prints each scanned class name to standard output, separately from LogUtil.
                System.out.println("Class = " + (secClasses[i].getName()));
                if (secClasses[i].getName().equals(secureClsName)) {
                    secureClass = secClasses[i];
                    break;
                }
            }
            if (secureClass != null) {
                // Looks up a public static string getter taking a ContentResolver and a key, and
                // reads a public static field whose value serves as that key. The argument to
                // field.get is ignored because the field is static.
                Method method = secureClass.getMethod("get"+"String", new Class[]{ContentResolver.class, String.class});
                Field filed = secureClass.getField("AND"+"ROID"+"_ID");
                String filedValue = filed.get(secureClass).toString();
                // The null receiver works because the getter is static. A null result leaves andId
                // as "".
                Object obj = method.invoke(null, new Object[]{context.getContentResolver(), filedValue});
                if (obj != null) {
                    andId = obj.toString();
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "------Could not invoke andIdmethod, ClassNotFoundException------");
        } catch (NoSuchMethodException e) {
            LogUtil.w(TAG, "------Could not invoke andIdmethod, NoSuchMethodException------");
        } catch (IllegalAccessException e) {
            LogUtil.w(TAG, "------Could not invoke andIdmethod, IllegalAccessException------");
        } catch (InvocationTargetException e) {
            LogUtil.w(TAG, "------Could not invoke andIdmethod, InvocationTargetException------");
        } catch (NoSuchFieldException e) {
            LogUtil.w(TAG, "------Could not invoke andIdmethod, NoSuchFieldException------");
        }
        // The resulting identifier is written to the info log on every call.
        LogUtil.i(TAG, "------andId is: " + andId + " ------");
        return andId;
    }

    /**
     * Measures a view that may not be attached yet, leaving its size in getMeasuredWidth and
     * getMeasuredHeight. A view without layout params is treated as full width with wrapped
     * height.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means UNSPECIFIED with size 0. A positive width therefore becomes
        // EXACTLY that width, while MATCH_PARENT or WRAP_CONTENT becomes UNSPECIFIED, letting the
        // view pick its natural width.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int heightSpec;
        // Only a positive height is measured EXACTLY. A height of 0, MATCH_PARENT or WRAP_CONTENT
        // is measured UNSPECIFIED.
        if (lpHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Finds a channel tag packed into the installed APK as a zip entry name under META-INF/. The
     * entry prefix is compared case-insensitively, and the first match wins.
     */
    public static String getChannelFromMetaInf(Context context, String channelKey){

        String channelId = "";
        String apkPath = context.getApplicationInfo().sourceDir;
        String tagOfFile = "META-INF/" + channelKey;
        ZipFile file = null;
        try {
            file = new ZipFile(apkPath);
            Enumeration entries = file.entries();
            while (entries.hasMoreElements()) {    //轮询这个zip中对应每项信息
                ZipEntry entry = (ZipEntry) entries.nextElement(); //一条信息
                String name =entry.getName();
                if (name.toUpperCase().startsWith(tagOfFile.toUpperCase())) {
                    channelId = name;
                    break;
                }
            }
            if(StringUtil.isEmpty(channelId)){
                return channelId;
            }
            // The tag is the piece after the first underscore. For example, key "channel" and
            // entry "META-INF/channel_store01" give "store01", and "META-INF/channel_a_b" gives
            // "a". A key that itself contains an underscore shifts the pieces, so with key
            // "my_channel" the entry "META-INF/my_channel_x" gives "channel". A matching name
            // without an underscore returns "".
            String[] channelInfos = channelId.split("_");
            if(channelInfos.length > 1){
                try {
                    file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return channelInfos[1];
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Returns false for an empty or null name or when the package manager reports the package as
     * not found; otherwise it returns true if package info comes back.
     */
    public static boolean isAppInstalled(Context context, String pkgName){
        if(StringUtil.isEmpty(pkgName)){
            return false;
        }
        boolean isInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null)
                isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled ;
    }


    /**
     * 是否平板
     * @param context
     */
    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits and compares them with LARGE. Because the size constants
        // rise from SMALL to XLARGE, both large and extra-large screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }



    /**
     * Resolves the application label through its string resource id. A label given as literal text
     * has no resource id, so getString throws and the method returns "".
     */
    public static String getAppName(Context context) {
        String name = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0 );
            int labelRes = packageInfo.applicationInfo.labelRes;
            name = context.getResources().getString( labelRes );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return name;
    }


    /**
     * 11位手机号验证，首位为1
     * @param number
     */
    public static boolean verifyMobile( String number ){
        // Accepts exactly eleven digits beginning with 1, because matches must cover the whole
        // string. "13800000000" passes, while a leading 2, a twelfth digit or any non-digit fails.
        // Null or empty input returns false.
        if(StringUtil.isEmpty(number)){
            return false;
        }
        if( number.length()<11 || !number.matches("1\\d{10}") ){
            return false;
        }
        return true;
    }


    /**
     * 隐藏手机号第4到第7位
     * @param number
     */
    public static String encryptMobile( String number ){
        // Keeps the first three characters, puts four asterisks in place of indices 3 to 6, and
        // keeps everything from index 7 on, so "13812345678" becomes "138****5678". The characters
        // are not checked to be digits, and input shorter than 11 characters returns "".
        if(StringUtil.isEmpty(number)){
            return "";
        }

        if( number.length()<11 ){
            return "";
        }
        return number.substring( 0 , 3 ) + "****" + number.substring(7 , number.length());
    }


    public static String getDeviceName(){
        // Always returns an empty string.
        return "";
    }


    /**
     * 获取下次上报间隔
     * @param duration
     */
    public static long getNextReportPaymentDuration( long duration ){
        // Picks the next retry interval in milliseconds, as the constants imply. Under one minute
        // it waits one minute, under five minutes it waits five, under thirty minutes it adds five
        // minutes, and otherwise it caps at thirty minutes. For example, 0 gives 60,000, 60,000
        // gives 300,000 and 300,000 gives 600,000. An input of 1,700,000 gives 2,000,000, which is
        // above the cap once, and the next call then returns 1,800,000.
        if( duration < 60 * 1000 ){
            return 60 * 1000;
        }else if( duration < 5 * 60 * 1000 ){
            return 5 * 60 * 1000;
        }else if( duration < 30 * 60 *1000 ){
            return duration + 5 * 60 *1000;
        }else {
            return  30 * 60 *1000;
        }
    }
}
