/*
 * Static helpers that wrap the cloud-sync HTTP calls. Each method obtains a fresh SyncApi service
 * through createApi, makes one blocking call and unwraps the HttpResultBean it gets back.
 * fetchSyncBooks logs a failure and rethrows it, so the caller sees the error. The other methods
 * log the exception and return null or false instead, so their callers must handle an empty
 * result.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.google.gson.JsonElement;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.Md5Util;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * sync record requests
 */
public class SyncApiWrapper {
    private static SyncApi createApi() {
        // The service is built anew on every call, so no client state is kept between requests.
        return ApiServiceFactory.getInstance().create(SyncApi.class, true);
    }

    public static List<SyncBook> fetchSyncBooks() {
        // A null response gives null, not an empty list, so callers must null-check before
        // iterating.
        List<SyncBook> value;
        try {
            HttpResultBean<List<SyncBook>> result = createApi().getSyncBooks();
            value = (result == null ? null : result.getValue());
        } catch (Exception e) {
            // The exception is logged without its stack trace, then rethrown so the caller's error
            // path runs.
            Logger.e("SyncApiWrapper", "getSyncBooks: ");
            throw e;
        }

        return value;
    }

    public static HttpResultBean<JsonElement> uploadBook(String bookId, File file) {
        // The file goes out as an octet-stream multipart part named "file". Its MD5, name and byte
        // length are sent as separate fields of the same request.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part multipartBody = MultipartBody.Part.createFormData(
                "file", file.getName(), requestBody);
        HttpResultBean<JsonElement> value = null;
        try {
            value = createApi().uploadBook(bookId,
                    Md5Util.md5(file),
                    file.getName(), file.length(),
                    multipartBody);
        } catch (Exception e) {
            Logger.e("SyncApiWrapper", "uploadBook: ", e);
        }
        return value;
    }

    public static HttpResultBean<JsonElement> uploadReadRecord(String bookId, ReadPosition readPosition) {
        HttpResultBean<JsonElement> value = null;
        try {
            value = createApi().uploadReadRecord(bookId, readPosition.chapterId,
                    readPosition.paragraphIndex, readPosition.elementIndex,
                    readPosition.charIndex);
        } catch (Exception e) {
            Logger.i("SyncApiWrapper", "uploadReadRecord: error!", e);
        }
        return value;
    }

    public static boolean deleteBook(String bookId) {
        HttpResultBean<JsonElement> result = null;
        try {
            result = createApi().delBook(bookId);
        } catch (Exception e) {
            Logger.e("SyncApiWrapper", "delBook: ", e);
        }

        // True only when a response arrived and it reports success; an exception or a null
        // response both give false.
        return result != null && result.isSuccess();
    }

    public static String getDownloadUrl(String bookId) {
        String value = null;
        HttpResultBean<String> result = null;
        try {
            result = createApi().getDownloadUrl(bookId);
        } catch (Exception e) {
            Logger.e("SyncApiWrapper", "delBook: ", e);
        }
        // Stays null if the call threw or returned nothing, as well as when the response carries
        // no URL.
        if (result != null) {
            value = result.getValue();
        }
        return value;
    }
}
