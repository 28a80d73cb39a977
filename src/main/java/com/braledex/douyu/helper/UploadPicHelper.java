/*
 * Lets a screen pick a photo from the album or take one with the camera, then loads it as a Bitmap
 * and hands it, with its file path, to a SelectPicListener. The start methods launch a system
 * activity for result from whichever Activity or Fragment built the helper. The host must pass its
 * onActivityResult arguments to result, which tells the two sources apart by request code. The
 * camera file path is kept in photoPath between launch and result, so the same instance must
 * receive both calls.
 */
package com.braledex.douyu.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.braledex.douyu.global.Constant;
import com.braledex.douyu.global.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Random;

public class UploadPicHelper {

    /**
     * Used only for toasts; it is the activity itself, or the fragment's activity read at
     * construction.
     */
    private Context context;
    /**
     * Only the field matching the constructor used is set, and every launch and query checks
     * activity first and falls back to fragment.
     */
    private Activity activity;
    private Fragment fragment;

    /**
     * 照片存储路径
     */
    private String photoPath;

    /**
     * 选择完照片后的回调监听
     */
    private SelectPicListener selectPicListener;

    public UploadPicHelper(Fragment fragment) {
        this.fragment = fragment;
        context = fragment.getActivity();
    }

    public UploadPicHelper(Activity activity) {
        this.activity = activity;
        context = activity;
    }

    /**
     * 选择照片后的结果回调
     * @param requestCode 请求代码
     * @param resultCode 运行结果
     * @param data 返回数据
     */
    public void result(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and shots return with nothing done and no toast.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.UploadHeadKey.REQUEST_CODE_PICK_IMAGE) {
                // 相册选择照片
                try {
                    Uri uri = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor;
                    if (activity != null) {
                        cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
                    } else {
                        cursor = fragment.getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                    }
                    // Only the first row is read; a null or empty cursor throws and ends in the
                    // catch below with a failure toast.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    // loadImageSync decodes on the calling thread and returns once loading ends; a
                    // null result means the image could not be decoded.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + picturePath, MyApplication.getDisplayImageOption());
                    if (null == bitmap) {
                        showShortToast("获取失败");
                    } else if (null != selectPicListener) {
                        selectPicListener.onAddPicSucceed(bitmap, picturePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast("获取失败");
                }
            } else {
                // 拍照选择图片
                try {
                    // Any request code other than the album one lands here, but only the camera
                    // code with a stored path is handled. Here the bitmap is passed on without a
                    // null check.
                    if (requestCode == Constant.UploadHeadKey.REQUEST_CODE_CAPTURE_CAMERA && photoPath != null) {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + photoPath, MyApplication.getDisplayImageOption());
                        if (null != selectPicListener) {
                            selectPicListener.onAddPicSucceed(bitmap, photoPath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast("获取失败");
                }
            }
        }

    }

    /**
     * 从相册中获取照片
     */
    public void getImageFromAlbum() {
        // 判断SD卡状态
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            if (activity != null) {
                activity.startActivityForResult(photoPickerIntent, Constant.UploadHeadKey.REQUEST_CODE_PICK_IMAGE);
            } else {
                fragment.startActivityForResult(photoPickerIntent, Constant.UploadHeadKey.REQUEST_CODE_PICK_IMAGE);
            }
        } else {
            showShortToast("请确认插入SD卡");
        }
    }

    /**
     * 从照相机获取图片
     */
    public void getImageFromCamera() {
        // Without mounted external storage nothing happens, and no toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Uri outputFileUri;
            Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT tells the camera app to write the photo to this new file, so result
            // reads the picture from disk rather than from the returned Intent.
            File file = new File(getSaveImagePath());
            outputFileUri = Uri.fromFile(file);
            openCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            if (activity != null) {
                activity.startActivityForResult(openCamera, Constant.UploadHeadKey.REQUEST_CODE_CAPTURE_CAMERA);
            } else {
                fragment.startActivityForResult(openCamera, Constant.UploadHeadKey.REQUEST_CODE_CAPTURE_CAMERA);
            }
            photoPath = outputFileUri.getPath();
        }
    }

    /**
     * 获取照片存储路径
     * @return 存储路径
     */
    private String getSaveImagePath() {
        String filePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tcq/Photo/";
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs(); // 创建文件夹
            }
            StringBuffer sb = new StringBuffer();
            sb.append(saveDir);
            // The name is the millisecond clock followed directly by a random number from 0 to
            // 99999, with no separator, then .png; for example clock 1000 and random 42 give
            // 100042.png.
            sb.append(System.currentTimeMillis()).append(new Random().nextInt(100000)).append(".png");// 照片命名
            filePath = sb.toString();
        } else {
            filePath = null;
        }
        return filePath;
    }

    public SelectPicListener getSelectPicListener() {
        return selectPicListener;
    }


    public void setSelectPicListener(SelectPicListener selectPicListener) {
        this.selectPicListener = selectPicListener;

    }

    /**
     * 短时间显示Toast信息
     * @param msg 信息内容
     */
    private void showShortToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Implemented by the host to receive the loaded bitmap and its file path after a successful
     * pick or shot.
     */
    public interface SelectPicListener {
        /**
         * 选择完照片后的回调
         * @param bitmap 返回的Bitmap对象
         * @param picturePath 照片路径
         */
        void onAddPicSucceed(Bitmap bitmap, String picturePath);
    }

}
