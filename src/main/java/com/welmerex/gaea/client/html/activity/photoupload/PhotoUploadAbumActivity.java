package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.List;

/**
 * 照片上传相册页面。列出手机图库的相册，点击相册进入图片选择页面；确认后把所选照片复制到
 * extra "dir" 目录（pwidth 大于0时按该宽度缩放），并以 extra "dir" 返回该目录。
 */
public class PhotoUploadAbumActivity extends Activity {

    /** 处理复制完成等消息 */
    Handler handler;
    ProgressDialog progressDialog;
    /** 目标目录，以'/'结尾 */
    String targetDir;
    /** 缩放宽度，0为原图复制 */
    int pWidth;
    int leftTextColor;
    int rightTextColor;
    int centerTextColor;
    int leftFontSize;
    int rightFontSize;
    int centerFontSize;
    /** 相册列表，项为PhotoBucket */
    List buckets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_photoupload_image_bucket"));

        handler = new AlbumResultHandler(this);
        String dir = getIntent().getStringExtra("dir");
        targetDir = (dir == null) ? "" : dir;
        if (!targetDir.endsWith("/")) {
            targetDir = targetDir + "/";
        }
        new File(targetDir).mkdirs();
        pWidth = getIntent().getIntExtra("pwidth", 0);
        leftTextColor = getIntent().getIntExtra("leftextcolor", Color.WHITE);
        rightTextColor = getIntent().getIntExtra("rightextcolor", Color.WHITE);
        centerTextColor = getIntent().getIntExtra("centertextcolor", Color.WHITE);
        leftFontSize = getIntent().getIntExtra("leftfontsize", 0);
        rightFontSize = getIntent().getIntExtra("rightfontsize", 0);
        centerFontSize = getIntent().getIntExtra("centerfontsize", 0);

        TextView backView = (TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_photoupload_back"));
        TextView titleView = (TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_photoupload_center"));
        TextView confirmView = (TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_photoupload_confirm"));
        style(backView, leftTextColor, leftFontSize);
        style(titleView, centerTextColor, centerFontSize);
        style(confirmView, rightTextColor, rightFontSize);
        backView.setOnClickListener(new AlbumConfirmClickListener(this));
        confirmView.setOnClickListener(new AlbumButtonClickListener(this));

        PhotoAlbumLoader loader = PhotoAlbumLoader.getInstance();
        loader.init(this);
        buckets = loader.getBuckets(true);
        GridView gridView = (GridView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_photoupload_gridview"));
        gridView.setAdapter(new AlbumBucketAdapter(this, buckets));
        gridView.setOnItemClickListener(new AlbumItemClickListener(this));
    }

    /** A size of 0 keeps the layout's font size (the image grid styles its bar the same way). */
    static void style(TextView view, int color, int fontSize) {
        view.setTextColor(color);
        if (fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
    }

    /**
     * Back from the image grid: a grid closed with its finish button (enabled still true) and a
     * selection copies at once; a cancelled grid only re-arms the flag.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!PhotoUploadState.enabled) {
            PhotoUploadState.enabled = true;
        } else if (PhotoUploadState.selectedPhotos.size() > 0) {
            copyPhotos();
        }
    }

    /** 显示等待框并在子线程中复制所选照片，完成后 handler 收到消息2000。 */
    void copyPhotos() {
        progressDialog = ProgressDialog.show(this, "",
                ThemeManager.localizeText("exmobi_cameraalbum_wait", this), true, false);
        new PhotoFileCopyThread(this).start();
    }

    /** 清空选择状态、释放图库加载器并关闭页面。 */
    void finishUpload() {
        PhotoUploadState.recycleBitmaps(true);
        PhotoUploadState.selectedCount = 0;
        PhotoAlbumLoader.getInstance().release();
        finish();
    }
}
