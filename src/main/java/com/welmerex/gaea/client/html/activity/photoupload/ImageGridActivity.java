package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片选择页面。显示一个相册的照片（extra "imagelist"），标题栏颜色与字号取自
 * PhotoUploadAbumActivity 传入的 extras。
 */
public class ImageGridActivity extends Activity {

    ImageGridAdapter adapter;
    /** 完成按钮，文字带已选数量 */
    Button confirmButton;
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_photoupload_image_grid"));

        Bundle bd = getIntent().getExtras();
        if (bd == null) {
            bd = new Bundle();
        }
        TextView backView = (TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_imagegrid_back"));
        TextView titleView = (TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_imagegrid_center"));
        confirmButton = (Button) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_img_grid_bt"));
        gridView = (GridView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_imagegrid_gridview"));

        PhotoUploadAbumActivity.style(backView, bd.getInt("leftextcolor", Color.WHITE), bd.getInt("leftfontsize", 0));
        PhotoUploadAbumActivity.style(titleView, bd.getInt("centertextcolor", Color.WHITE), bd.getInt("centerfontsize", 0));
        PhotoUploadAbumActivity.style(confirmButton, bd.getInt("rightextcolor", Color.WHITE), bd.getInt("rightfontsize", 0));

        backView.setOnClickListener(new GridCancelClickListener(this));
        confirmButton.setOnClickListener(new GridConfirmClickListener(this));

        List photoList = (List) getIntent().getSerializableExtra("imagelist");
        if (photoList == null) {
            photoList = new ArrayList();
        }
        // The same column count ImageGridAdapter sizes its square cells for.
        GlobalConfig gc = GlobalConfig.getInstance();
        int columnNum = (int) (gc.getScreenWidth() / (100.0F * gc.density));
        gridView.setNumColumns(Math.max(columnNum, 1));

        adapter = new ImageGridAdapter(this, photoList, new GridToastHandler(this));
        adapter.setSelectionListener(new GridSelectionListener(this));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GridItemClickListener(this));
        adapter.selectionListener.onSelectionChanged(PhotoUploadState.selectedPhotos.size());
    }

    /** Back from the preview, where marks may have changed. */
    @Override
    protected void onRestart() {
        super.onRestart();
        adapter.notifyDataSetChanged();
        adapter.selectionListener.onSelectionChanged(PhotoUploadState.selectedPhotos.size());
    }

    /** The back key cancels, like the back button. */
    @Override
    public void onBackPressed() {
        PhotoUploadState.enabled = false;
        finishSelection();
    }

    /** 关闭选择页面；PhotoUploadState.enabled 说明是完成（true）还是取消（false）。 */
    void finishSelection() {
        finish();
    }
}
