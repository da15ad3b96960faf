/*
 * Routes the results of activities started for a result back to the page element or script
 * callback that asked for them, and sets up the screens and lifecycle of the hosting activity.
 * onActivityResult2 first offers each result to the page stack held by the event dispatcher. If
 * the stack does not consume it, a canceled result ends there, apart from the album and camera
 * codes and the one-shot answers to a pending camera or decode callback. Every other result is
 * dispatched by request code to album, audio, scan, Bluetooth, Weibo and photo handling, and any
 * code not listed is treated as a page element's own request code. The camera and decode holders
 * are one-shot: the setters store them before the launch, and they are cleared once answered. Much
 * of the state involved is shared through static fields of GlobalConfig, BluetoothPrintState,
 * JSUtil and PageStack2.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.bluetooth.BluetoothPrintManager;
import com.welmerex.gaea.client.bluetooth.BluetoothPrintState;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.KillTimeLevel;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.TargetedMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.html.view.CameraInputView;
import com.welmerex.gaea.client.html.view.DecodeInputView;
import com.welmerex.gaea.client.html.view.FileInputElement;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.RichTextView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.image.ImageUtils;
import com.welmerex.gaea.client.view.TimerManager;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

public class GaeaActivityController {
    /**
     * The hosting activity. startScreen, the map starters and the 1911 branch cast it to Activity,
     * so it must be one even though the constructor accepts any Context.
     */
    private Context context;
    /**
     * Pending camera or audio callback stored by setCameraHolder. It is answered and cleared by a
     * 1908 result or its cancel, and by an album result only when the code is 1905.
     */
    private JSCameraWindowHolder cameraHolder;
    /**
     * Pending scan callback. It is answered and set to null by handleDecodeResult, or by a
     * canceled 1909 result.
     */
    private JSDecodeHolder decodeHolder;

    public GaeaActivityController(Context activity) {
        context = activity;
    }

    /**
     * Activity returned result page control processing logic
     * 
     * @param requestCode
     *            request type
     * @param intent
     *            result intent
     */
    private void handleViewResult(int requestCode, Intent intent) {
        // The request code doubles as the key into the current page's layout cache. If there is no
        // hit and the page is an HtmlPage2, the next, previous and parent page caches are tried in
        // that order, and the first match wins.
        PageStack ps = (PageStack)EventDispatcher.getInstance().getHandler(0);
        HtmlPage drawPage = ps.currentPage().getCurrentPage();
        ViewElement curElem = drawPage.layoutCache.get(requestCode);
        if (curElem == null) {
            if (drawPage instanceof HtmlPage2) {
                HtmlPage2 p2 = (HtmlPage2)drawPage;
                if (p2.nextPage != null
                        && p2.nextPage.layoutCache.get(requestCode) != null) {
                    curElem = p2.nextPage.layoutCache.get(requestCode);
                } else if (p2.prevPage != null && p2.prevPage.layoutCache.get(requestCode) != null) {
                    curElem = p2.prevPage.layoutCache.get(requestCode);
                }else if (p2.parentPage != null && p2.parentPage.layoutCache.get(requestCode) != null) {
                    curElem = p2.parentPage.layoutCache.get(requestCode);
                }
            }
        }
        if (curElem != null) {
            if (curElem instanceof CameraInputView) {
                CameraInputView camElem = (CameraInputView)curElem;
                // A camera element only reacts when the result's code equals its own request code.
                if (requestCode == camElem.getRequestCode()) {
                    // sourceType 0 reads the captured photo from the location stored in
                    // GlobalConfig.uri. Any other value reads the picked image from the intent's
                    // data URI instead.
                    if (camElem.sourceType == 0) {
                        // camElem.pwidth is passed as the second argument of compressImageFile. A
                        // value of -1 skips compression and goes to the rename/copy branch
                        // instead.
                        int exifRotation = camElem.pwidth;
                        boolean bRet = true;
                        try {
                            if (GlobalConfig.uri == null) {
                                return;
                            }

                            String path = GlobalConfig.uri.getPath();
                            if (path == null) {
                                return;
                            }
                            // The shared URI is cleared once its path is read, so a later result
                            // cannot pick up the same capture again.
                            GlobalConfig.uri = null;
                            File originalFile = new File(path);
                            if (originalFile.exists()) {
                                if (exifRotation != -1) {
                                    boolean bScale = ImageUtils
                                            .compressImageFile(path,
                                                    exifRotation, path);
                                    // When compression fails, the user sees the file size in bytes
                                    // between two localized texts. The element is still given the
                                    // uncompressed path below.
                                    if (!bScale) {
                                        Toast
                                                .makeText(
                                                        context,
                                                        ThemeManager
                                                                .localizeText(
                                                                        "exmobi_gaeaprocess_imgscalefail",
                                                                        context)
                                                                + originalFile
                                                                        .length()
                                                                + ThemeManager
                                                                        .localizeText(
                                                                                "exmobi_gaeaprocess_settingcamera",
                                                                                context),
                                                        Toast.LENGTH_LONG)
                                                .show();
                                    }
                                } else {
                                    File destFile = new File(path);
                                    if (!originalFile.renameTo(destFile)) {
                                        // bRet only becomes false when the copy fallback fails.
                                        // The failure is logged after the try block and does not
                                        // stop the element from being updated.
                                        bRet = bRet
                                                & FileUtil.copyFile(originalFile,
                                                        destFile);
                                    }
                                }

                                camElem.setValue(path);

                                // The photo is registered with the system gallery only when the
                                // element asks for it.
                                if (camElem.isSaveToAlbum()) {
                                    AppUtils.insertImageToAlbum(path,
                                            GaeaMain.getAppContext());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception is only logged. Control still reaches notifyPageChange
                            // at the end of the method.
                            Log.e("GaeaProcessor", "handleViewRequest():CameraView "
                                    + e.getMessage());
                        }
                        if (!bRet) {
                            Log.e("GaeaProcessor",
                                    "Some file opreation are failed!");
                        }
                    } else {
                        // Picked-image branch. Every failed step (no resolver, no cursor, no row
                        // or column, missing file) returns without notifying the page, and the
                        // element keeps its old value.
                        ContentResolver cr = context.getContentResolver();
                        if (cr == null) {
                            Log.e("GaeaProcessor", 
                                    "handleViewRequest(): cr and/or Global.photoUri is NULL!");
                            return;
                        }

                        final Uri selectedImage = intent.getData();
                        Cursor cursor = cr.query(selectedImage, null, null,
                                null, null);
                        if (cursor == null) {
                            Log.e("GaeaProcessor", 
                                    "handleViewRequest(): cursor is NULL!");
                            return;
                        }
                        // The file path is read from the image data column of the first row.
                        String fileSrc = null;
                        if (cursor.moveToFirst()) {
                            int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (idx != -1) {
                                fileSrc = cursor.getString(idx);
                            }
                        }
                        cursor.close();
                        if (fileSrc == null) {
                            return;
                        }

                        File selectedFile = new File(fileSrc);
                        if (!selectedFile.exists()) {
                            return;
                        }

                        // The generated name depends on the element's file type and source type.
                        // It is only used when savePath names a directory.
                        String fileName = CameraInputView.buildFileName(
                                camElem.fileType, camElem.sourceType);
                        String filePath = "";
                        // A savePath whose last part contains a dot is taken as a full file name;
                        // otherwise it is a directory and a generated name is appended. For example "/sd/img/"
                        // plus "a.jpg" gives "/sd/img//a.jpg", which the replace turns into
                        // "/sd/img/a.jpg".
                        if (new File(camElem.savePath).getName().contains(".")) {
                            filePath = camElem.savePath;
                        } else {
                            File file = new File(camElem.savePath);
                            if (!file.exists()) {
                                // The target directory is created on demand, so a savePath to a
                                // folder that does not exist yet still works.
                                file.mkdirs();
                            }

                            filePath = (camElem.savePath + "/"
                                    + fileName).replace("//", "/");
                        }
                        File destFile = new File(filePath);
                        // The file is copied so the picked original is left in place.
                        FileUtil.copyFile(selectedFile, destFile);

                        camElem.setValue(filePath);

                        if (camElem.isSaveToAlbum()) {
                            AppUtils.insertImageToAlbum(filePath,
                                    GaeaMain.getAppContext());
                        }
                    }
                }
            } else if (curElem instanceof DecodeInputView) {
                // The scanned text comes from the "styled" extra. A null intent or a missing extra
                // sets empty content.
                CharSequence styledString = null;
                DecodeInputView decodeView = (DecodeInputView)curElem;
                if (intent != null) {
                    styledString = intent.getCharSequenceExtra("styled");
                }
                String content = "";
                if (styledString != null) {
                    content = styledString.toString();
                }
                if (decodeView != null) {
                    decodeView.setContent(content);
                }
            } else if (curElem instanceof RichTextView) {
                CharSequence styledString = null;
                RichTextView richTextView = (RichTextView)curElem;
                if (intent != null) {
                    styledString = intent.getCharSequenceExtra("styled");
                }
                String content = "";
                if (styledString != null) {
                    content = styledString.toString();
                    try {
                        // Only the text from the last newline onward is kept, and the newline
                        // itself is included. For example, "a\nb" becomes "\nb", while text
                        // without a newline is kept whole.
                        int pos = content.lastIndexOf("\n");
                        if (pos != -1) {
                            content = content.substring(content
                                    .lastIndexOf("\n"));
                        }

                    } catch (Exception e) {
                        content = "";
                    }
                }

                // The rich text view is always given a string, possibly empty, even when no text
                // came back.
                richTextView.setText(content);
            } else if (curElem instanceof PhotoUploadView) {
                PhotoUploadView photoView = (PhotoUploadView)curElem;
                boolean refreshAll = false;
                // The result must carry extras with a "dir" entry. Photos are reloaded for that
                // folder with refreshAll false, and then the element's on-select script runs.
                Bundle bundle = intent.getExtras();
                String dir = bundle.getString("dir");
                photoView.reloadPhotos(refreshAll, dir);
                photoView.runOnSelectScript();
            } else if (curElem instanceof FileInputElement) {
                // the folder picked in SelectDirActivity
                ((FileInputElement)curElem).setDirectory(intent.getStringExtra("dir"));
            }
            // Every element that was found, whatever its type, tells its page to refresh. When no
            // element matches, nothing at all happens.
            curElem.notifyPageChange();
        }
    }

    /**
     * Connects the shared print manager to the device whose address came back from
     * DeviceListActivity, creating the manager if none exists yet. If the isCtrlP extra is true,
     * it then prints the carried content; otherwise it shows a localized Bluetooth message.
     */
    private void handleBluetoothResult(int requestCode, Intent intent) {
        // When DeviceListActivity returns with a device to connect
        // Get the device MAC address
        Bundle bd = intent.getExtras();
        String aaddress = bd.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        boolean isCtrlPrint = bd.getBoolean("isCtrlP");
        String content = bd.getString("mycontent");
        BluetoothDevice device = BluetoothPrintState.adapter
                .getRemoteDevice(aaddress);
        UUID uuid = UUID
                .fromString("00001101-0000-1000-8000-00805f9b34fb");
        try {
            device
                    .createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A manager created earlier, for example by the 1911 branch, is reused here, so its
        // handler stays the one in BluetoothPrintState.
        if (BluetoothPrintState.printManager == null) {
            BluetoothPrintState.printManager = new BluetoothPrintManager(
                    context, BluetoothPrintState.handler);
        }
        BluetoothPrintState.printManager.connect(device);
        if (isCtrlPrint) {
            BluetoothPrintState.print(context, content);
        } else {
            Toast.makeText(context, AppUtils.getResString(context,
                    "R.string.exmobi_open_bluetooth"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answers the pending scan callback with success, the "styled" text (empty if absent) and the
     * current local time formatted as yyyy-MM-dd HH:mm:ss. setDecodeHolder must have been called
     * before the scanner was launched. The holder is then dropped so it is answered only once.
     */
    private void handleDecodeResult(int requestCode, Intent intent) {
        CharSequence styledString = null;
        String content = "";
        if (intent != null) {
            styledString = intent.getCharSequenceExtra("styled");
        }
        if (styledString != null) {
            content = styledString.toString();
        }
        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        decodeHolder.afterReturn(true, content, format.format(currentTime
                .getTime()));
        decodeHolder = null;
    }

    /**
     * Serves codes 1905 and 1906 from the path stored in GlobalConfig.uri, not from the intent, so
     * it also runs for canceled results. With no stored URI or a null path, the holder is not
     * called back at all. If the file exists, it may be added to the gallery, through the holder's
     * savealbum flag or the global setting, and compression may run; success is reported in either
     * case.
     */
    private void handleAlbumResult(int requestCode, Intent intent) {
        if (GlobalConfig.uri != null) {
            String path = GlobalConfig.uri.getPath();
            GlobalConfig.uri = null;
            if (path != null) {
                boolean bRet = false;
                File originalFile = new File(path);
                if (originalFile.exists()) {
                    if ((cameraHolder != null
                            && cameraHolder.savealbum == true)
                            || GlobalConfig.getSetting().saveImageToAlbum) {
                        AppUtils.insertImageToAlbum(path, GaeaMain.getAppContext());
                    }
                    // 相册选择后执行回调之前，先检测图片大小，压缩
                    if (originalFile.length() > 0 && cameraHolder != null
                            && cameraHolder.dstWidth > 0) {
                        ImageUtils.compressImagePath(path,
                                cameraHolder.dstWidth, path);
                    }
                    bRet = true;
                }
                if (cameraHolder != null) {
                    // 相机拍照
                    if (requestCode == 1905) {
                        // A 1906 result never reaches the callback, and it leaves the holder in
                        // place for a later result.
                        cameraHolder.afterReturn(bRet, path);
                        cameraHolder = null;
                    }
                }
            }
        }
    }

    public void startScreen() {
        GaeaMain.setAppContext(context);
        // Startup order: the primary canvas and screen, then the secondary one through showScreen,
        // then the activity is registered and onCreate is raised. Only after that are the screen
        // metrics computed.
        GaeaCanvas primaryCanvas = new GaeaCanvas(context, 2);

        primaryCanvas.initTouch();

        ScreenView primaryScreen = ScreenView.create(context,
                primaryCanvas);
        GaeaMain.getInstance().setPrimaryScreen(primaryScreen);
        GaeaMain.setMainCanvas(primaryCanvas);
        showScreen(context);

        // 加入当前activity
        GaeaMain.addActivity((Activity)context);

        // do on create
        GaeaMain.getInstance().setLifecycle(LifecycleEvent.onCreate);

        // isTablet is derived from orientation alone: portrait sets it to false and landscape to
        // true. Any other value leaves the flag as it was.
        Configuration conf = context.getResources().getConfiguration();
        int oritention = conf.orientation;
        if (oritention == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏,手机
            GlobalConfig.getInstance().isTablet = false;
        } else if (oritention == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏，平板
            GlobalConfig.getInstance().isTablet = true;
        }

        // 初始化屏幕参数
        GaeaMain.getInstance().updateScreenMetrics(0, null);
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent intent) {
        // 先交给页面栈处理
        PageStack stack = (PageStack)EventDispatcher.getInstance().getHandler(0);

        if (stack != null) {
            // A true return means a page consumed the result, and nothing below runs.
            if (stack.onActivityResult(requestCode, intent)) {
                return;
            }
        }

        // A canceled picker, camera or scanner brings no data; only the one-shot callbacks are
        // answered. Album and camera results still run, since they report a missing file.
        if (resultCode == Activity.RESULT_CANCELED && requestCode != 1905 && requestCode != 1906) {
            // For other canceled codes, any pending holders stay set.
            if (requestCode == 1908 && cameraHolder != null) {
                cameraHolder.afterReturn(false, "");
                cameraHolder = null;
            } else if (requestCode == 1909 && decodeHolder != null) {
                decodeHolder.afterReturn(false, "", "");
                decodeHolder = null;
            }
            return;
        }

        switch (requestCode) {
            // Builds a fresh print manager and opens the device list with the pending print
            // settings. The chosen device comes back as request code 1910.
            case 1911:
                // Launch the DeviceListActivity to see devices and do scan
                BluetoothPrintState.printManager = new BluetoothPrintManager(
                        context, BluetoothPrintState.handler);

                Intent serverIntent = new Intent(
                        context,
                        DeviceListActivity.class);
                serverIntent.putExtra("isCtrlPrinter",
                        BluetoothPrintState.isCtrlPrinter);
                serverIntent.putExtra("content",
                        BluetoothPrintState.content);
                serverIntent.putExtra("type", BluetoothPrintState.type);
                ((Activity)context).startActivityForResult(serverIntent,
                        1910);
                break;
            case 1905:
            case 1906:
                handleAlbumResult(requestCode, intent);
                break;
            case 1908:
                // The picked audio is moved to sysPath + "tmp" + formatNow output + ".3gp", or
                // copied there when the rename fails. No separator is added after sysPath, so
                // sysPath must end with one.
                String path = GlobalConfig.sysPath;
                if (path == null || path.trim().length() == 0) {
                    // A blank sysPath answers the holder with failure and skips the media lookup.
                    cameraHolder.afterReturn(false, "");
                } else {
                    String hour = AppUtils.formatNow("%d%02d%02d%02d%02d%02d");
                    StringBuilder dstSB = new StringBuilder();
                    dstSB.append(path);
                    dstSB.append("tmp").append(hour).append(".3gp");

                    ContentResolver cr = context
                            .getContentResolver();
                    if (cr == null) {
                        Log.e("GaeaProcessor",
                                "handleViewRequest(): cr and/or Global.photoUri is NULL!");
                        break;
                    }

                    final Uri selectedAudio = intent.getData();
                    Cursor cursor = cr.query(selectedAudio, null, null, null,
                                    null);
                    if (cursor == null) {
                        Log.e("GaeaProcessor",
                                "handleViewRequest(): cursor is NULL!");
                        break;
                    }
                    String audioSrc = null;
                    if (cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        if (idx != -1) {
                            audioSrc = cursor.getString(idx);
                        }
                    }
                    cursor.close();
                    if (audioSrc == null) {
                        break;
                    }

                    File selectedFile = new File(audioSrc);
                    if (!selectedFile.exists()) {
                        break;
                    }

                    File dstFile = new File(dstSB.toString());
                    if (!selectedFile.renameTo(dstFile)) {
                        FileUtil.copyFile(selectedFile, dstFile);
                    }
                   
                    // The callback receives the destination path, not the path of the original
                    // audio file.
                    cameraHolder.afterReturn(true, dstSB
                            .toString());
                }
                // Reached from both the blank-path route and the success route, so in each of them
                // the holder is answered once and then cleared.
                cameraHolder = null;
                break;
            case 1909:
                // 表单控件 扫描功能，文本内容回传
                handleDecodeResult(requestCode, intent);
                break;
            case 1910:
                handleBluetoothResult(requestCode, intent);
                break;
            case 1920:
                JSWeiboInfo.weiboInfo.WeiboCallBack(intent.getExtras());
                break;
            case 1921:
                JSWeiboInfo.weiboInfo
                        .WeiboBindCallBack(intent.getExtras());
                break;
            case 1919:
                // Performs the same timestamped move as 1908, but no callback is made, and every
                // failing step simply ends the branch.
                String path1 = GlobalConfig.sysPath;
                if (path1 != null && path1.trim().length() != 0) {
                    String hour = AppUtils.formatNow("%d%02d%02d%02d%02d%02d");
                    StringBuilder dstSB = new StringBuilder();
                    dstSB.append(path1);
                    dstSB.append("tmp").append(hour).append(".3gp");

                    ContentResolver cr = context
                            .getContentResolver();
                    if (cr != null) {
                        final Uri selectedAudio = intent.getData();
                        Cursor cursor = cr.query(selectedAudio, null, null,
                                                null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            String audioSrc = cursor.getString(1);
                            cursor.close();

                            File selectedFile = new File(audioSrc);
                            if (selectedFile.exists()) {
                                File dstFile = new File(dstSB.toString());
                                if (!selectedFile.renameTo(dstFile)) {
                                    FileUtil.copyFile(selectedFile, dstFile);
                                }                               
                            }
                        }
                    }
                }  
                break;
            case 1912:
                // 处理选择相册内容的回调方法
                String result = "";
                Uri uri = intent.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor actualimagecursor = context.getContentResolver().query(uri,proj,null,null,null);
                if (actualimagecursor != null) {
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (actualimagecursor.getCount() > 0 && actualimagecursor.moveToFirst()) {                  
                        String img_path = actualimagecursor.getString(actual_image_column_index);
                        result = img_path;
                        if (result != null && result.length() > 0) {
                            if (JSUtil.pwidth > 0) {
                                String name = result.substring(result
                                        .lastIndexOf('/') + 1);
                                String newPath = GlobalConfig.getFileRootPath() + "data/tmp/" + name;
                                result = ImageUtils.compressImagePath(result, JSUtil.pwidth, newPath);
                            }
                        } else {
                            // A null or empty DATA value still reaches setPhotoPath, as an empty
                            // string.
                            result = "";
                        }
                        JSUtil.setPhotoPath(result);
                    }
                } else {
                    if (uri != null && uri.getPath().length() > 0) {
                        String path2 = uri.getPath();
                        if (path2.startsWith("file://")) {
                            path2 = path2.substring("file://".length());
                        }
                        if (path2 != null && path2.length() > 0) {
                            // 压缩
                            if (JSUtil.pwidth > 0) {
                                String name = path2.substring(path2
                                        .lastIndexOf('/') + 1);
                                String newPath = GlobalConfig.getFileRootPath() + "data/tmp/"
                                        + name;
                                path2 = ImageUtils.compressImagePath(path2, JSUtil.pwidth,
                                        newPath);
                            }

                        }
                        result = path2;
                        JSUtil.setPhotoPath(result);
                    }
                }             
                break;
            default:
                Log.i("GaeaProcessor",
                        "onActivityResult(): handleViewRequest is invoked,requestCode = "
                                + requestCode);
                // Codes not listed above are taken to be a page element's request code.
                handleViewResult(requestCode, intent);
                break;
        }
    }

    /**
     * Builds the secondary screen on a transparent canvas and makes that canvas the active one.
     * startScreen, by contrast, makes the primary canvas the main one. The canvas uses mcontext,
     * while the screen view uses the controller's own context.
     */
    public void showScreen(Context mcontext) {
        GaeaCanvas ggCanvas = new GaeaCanvas(mcontext, 1);

        ggCanvas.initTouch();
        ggCanvas.setBackgroundColor(Color.TRANSPARENT);

        ScreenView secondaryScreen = ScreenView.create(context,
                ggCanvas);
        GaeaMain.getInstance().setSecondaryScreen(secondaryScreen);
        GaeaMain.setActiveCanvas(ggCanvas);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // On a configuration change, the keyboard is hidden for the current page's primary screen,
        // and that page is hidden. Normal timers are killed, the flags are updated, and every page
        // in the current inner stack is marked as keyboard shown.
        PageStack ps = (PageStack)EventDispatcher.getInstance().getHandler(0);
        if (ps != null && ps.currentPage() != null
                && ps.currentPage().getCurrentPage() != null) {
            HtmlPage curDrawPage = ps.currentPage().getCurrentPage();
            if (curDrawPage != null) {
                if (curDrawPage.primaryScreen != null) {
                    // 隐藏输入法
                    ((InputMethodManager)GaeaMain.appContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    curDrawPage.primaryScreen
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);                    
                }
            }
            // Runs only when the stack, the inner stack and the drawn page all exist.
            GaeaMain.getInstance().hidePage(curDrawPage);           
        }
        
        // kill 定时器
        TargetedMessage message = new TargetedMessage(0,
                KillTimeLevel.KILLTIMELEVEL_KILLALLNORMALTIME);
        TimerManager.getInstance().handleKillTimer(message);
        
        // Uses the orientation of the new configuration to decide the isTablet flag.
        int oritention = newConfig.orientation;
        // Uses the same portrait/landscape rule as startScreen. Any other orientation leaves
        // isTablet unchanged.
        if (oritention == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏,手机
            GlobalConfig.getInstance().isTablet = false;
        } else if (oritention == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏，平板
            GlobalConfig.getInstance().isTablet = true;
        }

        // This flag is set to true on every configuration change.
        GlobalConfig.getInstance().isApnProxy = true;
        
        // 软键盘是否显示标记置为true
        PageStack p = (PageStack)EventDispatcher.getInstance().getHandler(0);
        if (p != null) {
            PageStack2 p2 = p.currentPage();
            if (p2 != null) {
                // Marks every page of the current inner stack, not only the visible one.
                Iterator<HtmlPage> it = p2.pageStack.iterator();
                while (it.hasNext()) {
                    HtmlPage page = it.next();
                    page.isKeyboardShown = true;
                }
            }
        }
    }

    /**
     * A null map only creates a plain screen view for the page and registers the activity.
     * Otherwise, the page view is built around the AMap view, and PageStack2.currentActivity
     * toggles. When it is empty, this activity is stored. When it is already set, the earlier map
     * activity is removed from GaeaMain's list, this one is added, and the field is cleared.
     */
    public void startBaiduMapView(MapView map, HtmlPage page) {
        GaeaMain.setAppContext(context);
        if (map == null) {
            // 初始化screenview
            GaeaMain.getInstance().createScreenView(context, page);
            // 加入当前activity
            GaeaMain.addActivity((Activity)context);
        } else {
            // 将map解析相关的与该窗口关联的page传入，地图包含在page的widget中
            View v = GaeaMain.getInstance().createAMapPageView(context, page,
                    map);
            if (PageStack2.currentActivity == null) {
                PageStack2.currentActivity = (Activity)context;
                // 加入当前activity
                GaeaMain.addActivity((Activity)context);
            } else {                
                GaeaMain.removeMapActivity();
                GaeaMain.addActivity((Activity)context);
                PageStack2.currentActivity = null;
            }
            ((ScreenView)v).getCanvas().setDrawPage(page, false);
        }

        // do on create
        GaeaMain.getInstance().setLifecycle(LifecycleEvent.onCreate);

        Configuration conf = context.getResources().getConfiguration();
        int oritention = conf.orientation;
        // 初始化屏幕参数
        GaeaMain.getInstance().updateScreenMetrics(0, page);
    }

    /**
     * Follows the same flow as the AMap overload, for the Baidu map view. The difference is that
     * the canvas's draw page is set before the activity bookkeeping rather than after it.
     */
    public void startBaiduMapView(com.baidu.mapapi.map.MapView map, HtmlPage page) {
        GaeaMain.setAppContext(context);
        if (map == null) {
            // 初始化screenview
            GaeaMain.getInstance().createScreenView(context, page);
            // 加入当前activity
            GaeaMain.addActivity((Activity)context);
        } else {
            // 将map解析相关的与该窗口关联的page传入，地图包含在page的widget中
            View v = GaeaMain.getInstance().createBaiduMapPageView(context, page,
                    map);
            ((ScreenView)v).getCanvas().setDrawPage(page, false);
            if (PageStack2.currentActivity == null) {
                PageStack2.currentActivity = (Activity)context;
                // 加入当前activity
                GaeaMain.addActivity((Activity)context);
            } else {
                GaeaMain.removeMapActivity();
                GaeaMain.addActivity((Activity)context);
                PageStack2.currentActivity = null;
            }
        }

        // do on create
        GaeaMain.getInstance().setLifecycle(LifecycleEvent.onCreate);

        Configuration conf = context.getResources().getConfiguration();
        int oritention = conf.orientation;
        // 初始化屏幕参数
        GaeaMain.getInstance().updateScreenMetrics(0, page);
    }

    /**
     * Must be called before launching the camera or audio activity, because its result answers
     * this holder.
     */
    public void setCameraHolder(JSCameraWindowHolder holder) {
        cameraHolder = holder;
    }

    /**
     * Must be called before launching the scanner, because a 1909 result calls this holder
     * unconditionally.
     */
    public void setDecodeHolder(JSDecodeHolder holder) {
        decodeHolder = holder;
    }

    /**
     * Reports the directional, center, menu and back keys as handled. The volume keys, which
     * handleKeyDown also accepts, return false here.
     */
    public boolean isHandledKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:               
                return true;
            default:                
                break;
        }
        return false;
    }

    /**
     * For each listed key this returns true, and any other key returns false. A message is
     * dispatched only if at least 1000 ms have passed since GaeaMain.lastTimestamp and the current
     * page does not ask to skip refresh. For example, a press 500 ms after the last timestamp is
     * not dispatched.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                long currentTime = System.currentTimeMillis();
                PageStack2 ps2 = null;
                HtmlPage curPage =  null;
                boolean skiprefresh = false;
                PageStack p = (PageStack)EventDispatcher.getInstance().getHandler(0);
                if (p != null) {
                    ps2 = p.currentPage();
                    if (ps2 != null) {
                        curPage = ps2.getCurrentPage();
                        if (curPage != null) {
                            skiprefresh = curPage.skipRefresh;
                        }
                    }
                }
                if (currentTime - GaeaMain.lastTimestamp >= 1000
                        && !skiprefresh) {
                    // 发送 message
                    if (curPage != null) {
                        // skipRefresh is reset on both paths, so a skip request applies to a
                        // single key press.
                        curPage.skipRefresh = false;
                    }
                    IndexMessage2 meg = new IndexMessage2();
                    // The count field carries the key code to handler 0.
                    meg.count = keyCode;
                    EventDispatcher.getInstance().dispatch(0, meg,
                            context);
                    return true;
                } else {
                    if (curPage != null) {
                        curPage.skipRefresh = false;
                    }
                    // When a press is not dispatched, tablets receive an ActivityState instead.
                    if (GlobalConfig.getInstance().isTablet) {
                        ActivityState activityState = new ActivityState();
                        GaeaMain.getInstance().dispatchActivityState(activityState);
                    }
                } 
                return true;
            }
            default:
                break;
        }
        return false;
    }
}
