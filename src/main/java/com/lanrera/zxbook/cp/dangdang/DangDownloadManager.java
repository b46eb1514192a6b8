/*
 * Fetches a Dangdang book's content file and its cert into local paths and skips the work when
 * both files already exist. downloadBook calls prepareBook, which runs downloadBookContent and
 * then downloadCert, and turns each failure into a DangDownloadException with a CODE_ constant.
 * Content is streamed into a tmp directory and renamed into place only after a complete write. The
 * wifiConnected flag, kept current by a network listener, gates a 3 MB size check on non-wifi
 * networks and an abort during writing, unless force is set. All requests use blocking execute()
 * calls.
 */
package com.lanrera.zxbook.cp.dangdang;

import android.content.Context;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.lib.dangdang.config.DangUrl;
import com.lanrera.lib.dangdang.config.IDangConfig;
import com.lanrera.lib.dangdang.net.DDBookCert;
import com.lanrera.lib.dangdang.net.DDHttpResult;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkManager;
import com.lanrera.network.NetworkType;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.user.account.UserManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class DangDownloadManager {
    /**
     * An id is added at the start of downloadBook and removed once prepareBook returns. The set is
     * public and mutable.
     */
    public Set<String> downloadingBookIds = new HashSet<>();

    /**
     * The JVM initializes InstanceHolder on the first getInstance call, so the private constructor
     * and its listener registration run once, lazily.
     */
    private static class InstanceHolder {
        private static DangDownloadManager instance = new DangDownloadManager();
    }

    public static DangDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Written by networkListener. Read before the size check in downloadBookContent and after
     * every chunk in writeStreamToFile.
     */
    boolean wifiConnected;
    private IDangConfig config;

    private DangDownloadManager(){
        // networkListener is a field initializer, and Java runs field initializers before the
        // constructor body, so the listener registered here is non-null.
        NetworkManager.getInstance().addNetworkChangeListener(networkListener);
        // Seeds the flag from the current network so it holds a value before any change callback
        // arrives.
        wifiConnected = NetworkManager.getInstance().getNetworkType() == NetworkType.WIFI;
        config = new IDangConfig() {
            @Override
            public DangUrl getDangUrl() {
                // Reads DangUrl from Config on every call instead of caching it, so each request
                // uses the current bookUrl and certUrl.
                return Config.DANG_DANG_CONFIG.getObjectValue(DangUrl.class);
            }
        };
    }


    /**
     * 下载书籍，而非章节，该方法请不要在主线程调用
     * @param bookId 书籍id
     * @param isFull 是否为精装书
     * @param force 是否强制下载
     * @throws DangDownloadException
     */
    public void downloadBook(String bookId, boolean isFull, boolean force) throws DangDownloadException{
        downloadingBookIds.add(bookId);
        // 下载内容和CERT
        prepareBook(bookId, isFull, force);
        downloadingBookIds.remove(bookId);
    }

    /**
     * 获取书籍大小
     * @param bookId 当当id
     * @param isFull 是否为精装书
     * @param userId 调用者标识
     * @param signature
     * @param imei
     * @return
     * @throws DangDownloadException
     */
    private long getRemoteBookSize(String bookId, boolean isFull, String userId, String
            signature, String imei) throws DangDownloadException{
        // Sends a HEAD request with the same signed query as the content download, and takes the
        // size from Content-Length through parseContentLength.
        try {
            String url = config.getDangUrl().bookUrl;
            String salerId = DangUtils.getDangSaleID(config);
            Call<Void> bookSize = ApiServiceFactory.getInstance().create(DangDangSerice.class)
                    .getBookSize(url,salerId, userId, bookId, isFull, signature, imei);
            Response<Void> response = bookSize.execute();
            Long length = parseContentLength(response);
            if (length == null) {
                throw new DangDownloadException(DangDownloadException.CODE_RESPONSE_ERROR, "response error!");
            } else {
                return length;
            }
        } catch (IOException | NumberFormatException e) {
            // An IO failure or an unparsable Content-Length yields -1, which stays below the 3 MB
            // limit in the caller.
            return -1L;
        }
    }

    /**
     * Returns null for a text/html response, which callers treat as an error. Returns -1 when
     * there is no response or no headers, and otherwise the parsed length. Throws when
     * Content-Length is absent. A NumberFormatException is caught only in getRemoteBookSize.
     */
    private Long parseContentLength(Response response) throws DangDownloadException {
        if (response != null && response.headers() != null) {
            Headers headers = response.headers();
            String contentType = headers.get("Content-Type");
            if (null != contentType && contentType.toLowerCase(Locale.CHINA).startsWith("text/html")) {
                return null;
            } else {
                String length = headers.get("Content-Length");
                if (length == null) {
                    throw new DangDownloadException(DangDownloadException.CODE_RESPONSE_ERROR, "no length in header!");
                } else {
                    return Long.parseLong(length);
                }
            }
        } else {
            return -1L;
        }
    }

    /**
     * 下载书籍内容和CERT，如果本地已经存在书籍的内容和CERT，则不重新下载
     * @param bookId
     * @param isFull
     * @param force
     */
    private void prepareBook(String bookId, boolean isFull, boolean force) throws DangDownloadException {
        // 取出书籍所有参数
        String userId = UserManager.getInstance().getFlymeUid();
        Context context = getContext();
        String bookContentPath = DangUtils.getBookPath(context, bookId, isFull);
        String certContentPath = DangUtils.getCertPath(context, bookId, isFull);
        // 如果书籍本地不存在，则进行下载
        if (!new File(bookContentPath).exists() || !new File(certContentPath).exists()) {
            // 下载内容
            if (downloadBookContent(isFull, userId, bookContentPath, bookId, force) == null) {
                throw new DangDownloadException(DangDownloadException.CODE_RESPONSE_ERROR, "content error!");
            }
            // 下载CERT
            if (downloadCert(context, isFull, certContentPath, bookId, userId) == null) {
                throw new DangDownloadException(DangDownloadException.CODE_RESPONSE_ERROR, "cert error!");
            }
        }
    }

    /**
     * 下载书籍内容到本地
     * @param isFull 是否是精装书 true是精装 false普通版
     * @param userId 调用者标识
     * @param contentSavePath 下载内容本地路径
     * @param contentProviderId 内容id
     * @param force 是否强制下载
     * @throws DangDownloadException
     */
    private String downloadBookContent(boolean isFull, String userId, String contentSavePath, String contentProviderId, boolean
            force) throws DangDownloadException{
        String imei = DeviceUtils.getIMEI(AppUtils.getContext());
        String salerId = DangUtils.getDangSaleID(config);
        // 计算签名时的参数
        String signature = DangUtils.getContentSign(userId, imei, DangUtils.getDangEncryKey(config), String.valueOf(isFull),
                contentProviderId, salerId);
        // 如果非wifi且非强制下载，查询下载书籍大小
        if (!force && !wifiConnected) {
            long bookSize = getRemoteBookSize(contentProviderId, isFull, userId, signature, imei);
            //3M
            long MAX_SIZE = 1024 * 1024 * 3L;
            if (bookSize > MAX_SIZE) {
                //流量模式，且文件大小大于3M，则抛出异常
                throw new DangDownloadException(DangDownloadException.CODE_FILE_TOO_LARGE, "too large!");
            }
        }
        //下载书籍内容
        Response<ResponseBody> response = null;
        try {
            response = ApiServiceFactory.getInstance().create(DangDangSerice.class,true)
                    .getBookContent(config.getDangUrl().bookUrl,salerId, userId, contentProviderId, isFull, signature, imei).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ResponseBody body = response != null?response.body():null;
        InputStream inputStream = body != null ? body.byteStream():null;
        if (inputStream != null) {
            Long length = parseContentLength(response);
            if (length == null) {
                body.close();
                throw new DangDownloadException(DangDownloadException.CODE_RESPONSE_ERROR, "response error!");
            } else {
                // A body of 0 to 199 bytes shows a toast but is still written. A length of -1
                // skips this check.
                if (length >= 0 && length < 200) {
                    ToastUtil.showShort("get dangdang book error!");
                }
            }

            // The stream goes to a temp file first, so a partial write never sits at
            // contentSavePath.
            String cacheFile = getTempPath(contentSavePath);
            // 将inputStream写入到临时文件，再重命名为contentSavePath
            if (!writeStreamToFile(inputStream, cacheFile, force)) {
                throw new DangDownloadException(DangDownloadException.CODE_RESPONSE_ERROR, "write fail!");
            }
            File cacheFile1 = new File(cacheFile);
            // Runs only when writeStreamToFile succeeded, so a truncated file is not moved into
            // place.
            if(!cacheFile1.renameTo(new File(contentSavePath))){
                throw new DangDownloadException(DangDownloadException.CODE_RENAME_ERROR, "rename fail!");
            }
            return contentSavePath;
        }
        return null;
    }

    /**
     * Example: /data/books/123.epub maps to /data/books/tmp/123.epub. The temp file stays under
     * the target's own parent, so renameTo moves it only one level up.
     */
    private String getTempPath(String contentSavePath){
        File f = new File(contentSavePath);
        File parent = f.getParentFile();
        String name = f.getName();
        File cacheDir = new File(parent, "tmp");
        File cacheFile = new File(cacheDir, name);
        return cacheFile.getPath();
    }

    /**
     * 获取 CERT 文件，如果下载成功，则返回下载路径，否则返回 null
     * @param context
     * @param isFull
     * @param certSavePath
     * @param bookId
     * @return
     */
    private String downloadCert(Context context, boolean isFull, String certSavePath,
                                String bookId, String userId) {
        // 初始化获取 Cert 需要参数
        String imei = DeviceUtils.getIMEI(AppUtils.getContext());
        String saleId = DangUtils.getDangSaleID(config);
        String encryKey = DangUtils.getDangEncryKey(config);
        String params = DangUtils.getCertParams(context, imei, bookId, isFull, saleId,
                encryKey, userId);
        // 执行 Cert 获取 HTTP 请求，并获取 Cert 内容
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params);
        DDHttpResult<DDBookCert> result = null;
        Call<DDHttpResult<DDBookCert>> wrapper = ApiServiceFactory.getInstance().create(DangDangSerice.class).getBookCert(config.getDangUrl().certUrl, requestBody);
        try {
            Response<DDHttpResult<DDBookCert>> response = wrapper.execute();
            result = response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 通过 code 验证请求是否成功
        if (result != null && TextUtils.equals(result.code, String.valueOf(0))) {
            String cert = result.data.cert;
            // String.getBytes() encodes the cert text with the platform default charset.
            FileUtil.bytes2File(certSavePath, cert.getBytes());
            return certSavePath;
        }
        return null;
    }

    /**
     * Throws when the network leaves wifi; IO errors are logged and return false.
     */
    public boolean writeStreamToFile(InputStream is, String path, boolean force) throws DangDownloadException {
        Logger.i("DangDownloadManager","inputStream2File() called with: is = [" + is + "], path = [" + path + "], force = [" + force + "]");
        File file = new File(path);
        // Creates the tmp directory before FileOutputStream opens the file inside it.
        FileUtil.initDirectory(file.getParentFile().getPath());
        byte[] buffer = new byte[4096];
        int readed;
        FileOutputStream os = null;
        boolean success = true;
        try {
            os = new FileOutputStream(file);
            while((readed = is.read(buffer)) != -1){
                os.write(buffer, 0, readed);
                // The check runs after each chunk of up to 4096 bytes. If wifi drops mid-download
                // without force, the loop stops with the temp file partly written, and the
                // exception skips the caller's rename.
                if (!wifiConnected && !force) {
                    os.flush();
                    success = false;
                    throw new DangDownloadException(DangDownloadException.CODE_NETWORK_CHANGE, "网络变化");
                }
            }
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Runs on every exit, including the thrown DangDownloadException, so the output stream
            // is always closed.
            IOUtil.close(os);
        }
        return success;
    }

    /**
     * Package-private accessor that prepareBook uses to resolve the book and cert paths.
     */
    Context getContext(){
        return AppUtils.getContext();
    }

    private NetworkManager.NetworkChangeListener networkListener = new NetworkManager.NetworkChangeListener() {
        @Override
        public void onNetworkChange() {
            // Any non-WIFI type, including no network, clears the flag, which makes later
            // non-forced writes abort.
            if (NetworkManager.getInstance().getNetworkType() == NetworkType.WIFI) {
                wifiConnected = true;
            } else {
                wifiConnected = false;
            }
        }
    };
}
