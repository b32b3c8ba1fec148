/*
 * Opens the system share chooser for plain text or for an image file. An image is first copied
 * into an app cache "share" folder and then resolved to a MediaStore content Uri. The fields type
 * and listener are set at the start of each share call; copyFile reads them to report failures, so
 * they belong to the most recent call. The chooser is started with the share type as request code,
 * so the result returns to the calling activity's onActivityResult as RETYPE_TEXT or RETYPE_IMAGE.
 * A separate helper checks and requests write permission for external storage.
 */
package soltetec.anysdk.api.share;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import soltetec.anysdk.common.base.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DpsSystemShareUtil {
    /**
     * Share kinds, used both as the type passed to the listener and as the activity request code.
     */
    public static final int RETYPE_TEXT = 9101;
    public static final int RETYPE_IMAGE = 9102;

    // 异常
    public static final int CODE_FAIL_EXCEPTION = -1001;
    public static final int CODE_FAIL_EXCEPTION_COPY = -1002;
    public static final int CODE_FAIL_ACTIVITY_TEXT = -2001;
    public static final int CODE_FAIL_LACKPARAMETER = -2002;
    public static final int CODE_FAIL_NOEXISTS = -2003;
    public static final int CODE_FAIL_ACTIVITY_IMAGE = -2004;

    public static final int CODE_FAIL_PERMISSIONS_WRITE = -3001;
    public static final int CODE_FAIL_PERMISSIONS_WRITE_NOTIPCANCEL = -3002; // 点击取消后不在提示
    public static final int CODE_FAIL_PERMISSIONS_WRITE_NOTIPOK = -3003;     // 点击确定后不在提示

    /**
     * 6.0版本以上SDCARD读取权限返回码
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;

    /**
     * 0 until a share call sets it.
     */
    private int type = 0; //默认为0

    private OnShareListener listener;

    /**
     * 分享文字
     * @param activity activity
     * @param title 调用系统分享的标题
     * @param msg 分享的内容
     * @param listener 反馈数据监听
     */
    public void shareText(Activity activity, String title, String msg, OnShareListener listener) {
        this.listener = listener;
        type = RETYPE_TEXT;
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sendIntent.setType("text/plain");
            // The chooser's result returns to this activity with request code RETYPE_TEXT.
            activity.startActivityForResult(Intent.createChooser(sendIntent, title), type);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareFail(type, CODE_FAIL_EXCEPTION, "分享异常");
            }
        }
    }

    /**
     * 分享图片
     * @param activity activity
     * @param title 调用系统分享的标题
     * @param path 图片本地磁盘地址
     * @param listener 反馈数据监听
     */
    public void shareImage(Activity activity, String title, String path, OnShareListener listener) {
        this.listener = listener;
        type = RETYPE_IMAGE;
        try {
            File file = new File(path);
            // A path naming a directory also fails here, as missing.
            if (!file.exists() || !file.isFile()) {//文件不存在
                if (listener != null) {
                    listener.onShareFail(type, CODE_FAIL_NOEXISTS, "图片不存在");
                }
                return;
            }
            String pathDest = getPublicDiskCacheDir(activity, "share");
            LogUtils.d("DpsSystemShareUtil", "【DpsSystemShareUtil】<shareImage> -> pathDest: " + pathDest);
            //复制到分享文件夹下
            if (copyFile(path, pathDest + File.separator + file.getName()) != 0) {
                return;
            }
            // getImageContentUri returns null when the copied file is not present, and that null
            // is put in the intent.
            Uri uri = getImageContentUri(activity, new File(pathDest + File.separator + file.getName()));
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
            shareIntent.setType("image/*");//设置分享内容的类型
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容
            //createChooser方法的第二个参数是应用选择的Dialog的title，可以自己定义
            activity.startActivityForResult(Intent.createChooser(shareIntent, title), RETYPE_IMAGE);
        } catch (Exception e) {
            if (listener != null) {
                listener.onShareFail(type, CODE_FAIL_EXCEPTION, "分享异常");
            }
            e.printStackTrace();
        }
    }


    /**
     * Falls back to the internal cache only when external storage is both not mounted and
     * removable; in every other case it uses the external cache dir. The named folder is created
     * if absent, and its absolute path is returned.
     */
    private String getPublicDiskCacheDir(Context context, String name) {
        String cachePath;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            cachePath = context.getCacheDir().getPath() + "/" + name;
        } else {
            cachePath = context.getExternalCacheDir().getPath() + "/" + name;
        }

        File folder = new File(cachePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        return folder.getAbsolutePath();
    }

    /**
     * 复制文件并处理异常情况
     * 源文件要求存在
     * @param sourcePath 源文件
     * @param targetPath 目标文件
     * @return -1不成功， 0成功
     */
    private synchronized int copyFile(String sourcePath, String targetPath) {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            //目标文件不存在，则创建一个
            File temp = new File(targetPath);
            if (!temp.exists()) {
                temp.createNewFile();
            }
            int byteread = 0; //读取的字节数
            inStream = new FileInputStream(sourcePath);
            outStream = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024 * 4];
            while ((byteread = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, byteread);
            }
            return 0;
        } catch (Exception e) {
            if (listener != null) {
                listener.onShareFail(type, CODE_FAIL_EXCEPTION_COPY, "图片复制异常");
            }
            e.printStackTrace();
            return -1;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the share type with each outcome; a failure also carries one of the CODE_FAIL
     * constants and a description.
     */
    public interface OnShareListener{
        void onShareSuccess(int type);
        void onShareFail(int type,int errorCode,String desc);
    }


    /**
     * 6.0版本以上检测权限
     * @param context
     * @return false 没有权限, 已发起请求; true 已有权限
     */
    public boolean checkPermissionWRITE_EXTERNAL_STORAGE(final Context context){
        // 第 1 步: 检查是否有相应的权限
        int currentAPIVersion = Build.VERSION.SDK_INT;
        Log.e("Client", "【checkPermissionWRITE_EXTERNAL_STORAGE】currentAPIVersion : " + currentAPIVersion);
        if (currentAPIVersion >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // 请求外部读写权限
                // 弹窗需要用 Activity 来显示
                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                return false;
            }else{
                Log.e("Client", "【checkPermissionWRITE_EXTERNAL_STORAGE】true ...... ");
                return true;
            }
        }else{// 6.0以下
            return true;
        }
    }

    /**
     * 获取图片文件的 content Uri, 媒体库中没有时插入一条记录
     * 注： 文件不存在时返回 null
     * @param context
     * @param imageFile
     * @return
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
