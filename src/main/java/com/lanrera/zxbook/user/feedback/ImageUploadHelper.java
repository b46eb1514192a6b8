/*
 * Lets a screen pick one gallery image, recompress it as a low-quality JPEG and upload it, then
 * reports the outcome to an optional listener. Control runs from requestPickImage to a
 * storage-permission request if one is needed, then to the gallery picker. The host must forward
 * onRequestPermissionsResult and onActivityResult for the flow to continue. handleImage resolves
 * the picked Uri to a file path on the io scheduler, writes the compressed copy to a fixed cache
 * file and starts the upload, whose callbacks hide the loading dialog, delete the copy, set
 * imageUrl and uploadSucceeded, and notify the listener. Subscriptions go to the host when it is
 * an ArchActivity, otherwise to a local CompositeDisposable that release disposes.
 */
package com.lanrera.zxbook.user.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.view.widget.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class ImageUploadHelper {

    /**
     * Set in both constructors and cleared by release. Permission checks, the content resolver and
     * the cache directory all go through it, so no picking or compressing can run after release.
     */
    private Activity activity;
    /**
     * Null unless the helper is built from a fragment; when it is set, the picker result is
     * delivered to the fragment instead of the activity.
     */
    private Fragment fragment;
    private CompositeDisposable disposables;
    private UploadResultListener listener;
    private LoadingDialog loadingDialog;
    /**
     * Holds the URL-encoded value the server returned after a successful upload, and keeps its
     * previous value, or null, when an upload fails.
     */
    private String imageUrl;
    private String imagePath;
    /**
     * Written in the upload's onNext and read in onComplete, which carries the server's success
     * flag from one callback to the other.
     */
    private boolean uploadSucceeded;

    public interface UploadResultListener {
        void onUploadResult(boolean succeeded);
    }

    public ImageUploadHelper(Fragment fragment) {
        // The activity constructor runs first and builds the dialog and the disposable set, and
        // the fragment is stored afterwards.
        this(fragment.getActivity());
        // With a fragment set, results go to the fragment and it must forward them to
        // onActivityResult.
        this.fragment = fragment;
    }

    public ImageUploadHelper(Activity activity) {
        this.activity = activity;
        loadingDialog = new LoadingDialog(this.activity);
        disposables = new CompositeDisposable();
    }

    public void setUploadResultListener(UploadResultListener listener) {
        this.listener = listener;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void requestPickImage() {
        // Both read and write storage must already be granted to go straight to the picker.
        // Otherwise both are requested under code 10002, and the picker opens from
        // onRequestPermissionsResult.
        if (this.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && this.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickImage();
        } else {
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 10002) {
            // Only the first grant result is checked, which is WRITE_EXTERNAL_STORAGE because it
            // comes first in the requested array; other request codes are ignored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.d("user granted permission");
                pickImage();
            } else {
                Logger.d("user deny permission");
                ToastUtil.showShort("未获取图片读取权限,请先至手机管家允许追更小说应用读取手机存储权限");
            }
        }
    }

    private void pickImage() {
        // Request code 10001 must match the check in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (fragment != null) {
            fragment.startActivityForResult(intent, 10001);
        } else {
            activity.startActivityForResult(intent, 10001);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("ImageUploadHelper", "ImageUploadHelper---onActivityResult() called" +
                " with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "]");
        // Cancelled picks and other request codes fall through silently, so no loading dialog is
        // shown and imageUrl stays unchanged.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            //成功获取到图库图片,getData方法会返回照片的URI
            handleImage(data.getData());
        }
    }

    /**
     * Same compression as handleImage but without upload; it runs on the io scheduler.
     */
    public Observable<File> prepareImageFile(final Intent data) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // Resolves the content Uri to a file path through the MediaStore DATA column,
                // reading the first row.
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver()
                        .query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String path = cursor.getString(columnIndex);
                cursor.close();
                //压缩照片
                Bitmap image = BitmapFactory.decodeFile(path);
                File fileDir = activity.getExternalCacheDir();
                if (fileDir == null) {
                    throw new Exception("externalFileDir == null");
                }
                fileDir = new File(fileDir, "tempImage");
                if (!fileDir.exists()) {
                    if (!fileDir.mkdirs()) {
                        throw new Exception("tempImage fileDir exception");
                    }
                }
                File newfile = new File(fileDir, "image.jpg");
                saveBitmap(image, newfile, 10);
                return newfile;
            }
        }).subscribeOn(Schedulers.io());
    }

    private void handleImage(final Uri uri) {
        Logger.d("ImageUploadHelper", "ImageUploadHelper --- handleImage()");
        // The dialog is later dismissed either by the upload callbacks or by the error consumer
        // below when preparation throws.
        showLoading(R.string.zx_loading_update_img);

        // Observable.just(true) only starts the chain, so the cursor read, the decode and the file
        // write all run on the io scheduler.
        Disposable disposable = Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean ready) throws Exception {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String path = cursor.getString(columnIndex);
                        cursor.close();
                        //压缩照片
                        Bitmap image = BitmapFactory.decodeFile(path);
                        File fileDir = activity.getExternalCacheDir();
                        if (fileDir == null) {
                            throw new Exception("externalFileDir == null");
                        }
                        fileDir = new File(fileDir, "tempImage");
                        if (!fileDir.exists()) {
                            if (!fileDir.mkdirs()) {
                                throw new Exception("tempImage fileDir exception");
                            }
                        }
                        // Every pick writes to the same tempImage/image.jpg in the external cache,
                        // and the upload callbacks delete it afterwards.
                        File newfile = new File(fileDir, "image.jpg");
                        saveBitmap(image, newfile, 10);
                        // The upload starts from inside this map on the io thread, and its result
                        // arrives through the subscription in uploadImage, not through the path
                        // emitted here.
                        uploadImage(newfile, path);
                        return path;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        Logger.d("feedback picture path : " + path);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("feedback image exception : " + throwable.toString());
                        hideLoading();
                        ToastUtil.showShort(activity.getResources().getString(R.string.zx_feedback_image_exception));
                    }
                });
        addDisposable(disposable);
    }

    //这种方法通过改变图片的质量(而不改变像素)来压缩图片
    private void saveBitmap(Bitmap bitmap, File file, int maxSize) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // maxSize is used directly as the JPEG quality on the 0 to 100 scale; both callers pass
        // 10, which sets the quality and is not a byte limit.
        int quality = maxSize;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        FileOutputStream fos = null;
        // The whole compressed JPEG is held in memory first and then written in one call. A write
        // error is only logged, and the stream is closed in finally.
        try {
            fos = new FileOutputStream(file);
            fos.write(outputStream.toByteArray());
            fos.flush();
        } catch (Exception e) {
            Logger.e("qualityCompressBitmap : " + e.toString());
        } finally {
            IOUtil.close(fos);
        }
    }

    private void uploadImage(final File file, String path) {
        // The original gallery path is stored before the upload starts, so getImagePath returns it
        // even if the upload later fails.
        this.imagePath = path;
        addDisposable(FeedbackManager.getInstance()
                .uploadImage(file)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<HttpResultBean<String>>() {
                            @Override
                            public void accept(HttpResultBean<String> bean) throws Exception {
                                Logger.d("ImageUploadHelper", "uploadImage: " + bean.getValue() + "\n" + bean.getCode());
                                // The server's success flag is kept for onComplete, which is the
                                // callback that passes it to the listener.
                                uploadSucceeded = bean.isSuccess();
                                if (uploadSucceeded) {
                                    // The returned value is URL-encoded as UTF-8 before it is
                                    // stored, so getImageUrl returns an encoded string.
                                    imageUrl = URLEncoder.encode(bean.getValue(), "UTF-8");
                                }
                                IOUtil.delete(file);
                                hideLoading();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.e("ImageUploadHelper", "feedback upload exception " + throwable.toString());
                                IOUtil.delete(file);
                                hideLoading();
                                // After an error onComplete never runs, so the listener is told
                                // about the failed upload here.
                                uploadSucceeded = false;
                                if (listener != null) {
                                    listener.onUploadResult(false);
                                }
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                // Runs after the upload stream finishes normally and reports the
                                // flag set in onNext.
                                Logger.d("ImageUploadHelper", "onComplete ===> image upload");
                                if (listener != null) {
                                    listener.onUploadResult(uploadSucceeded);
                                }
                            }
                        }
                )
        );
    }

    private void showLoading(int resId) {
        if (loadingDialog != null) {
            loadingDialog.showMessage(resId);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void addDisposable(Disposable disposable) {
        // Disposables go to an ArchActivity host so that its lifecycle can clear them; release
        // disposes only the local set.
        if (activity instanceof ArchActivity) {
            ((ArchActivity) activity).addDisposable(disposable);
        } else {
            disposables.add(disposable);
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(String[] permission) {
        // Permissions are always requested through the activity with code 10002, so the result
        // arrives at the activity even when a fragment is set and must be forwarded to
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permission, 10002);
    }

    /**
     * Call this last: it clears activity, dismisses and drops the dialog, drops the listener and
     * disposes the local subscriptions, so no listener is notified afterwards.
     */
    public void release() {
        activity = null;
        hideLoading();
        loadingDialog = null;
        listener = null;
        disposables.dispose();
    }
}
