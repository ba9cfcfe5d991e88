/*
 * A dialog-sized activity that gets an avatar image from the camera or the gallery and crops it
 * through the photo-crop library's base activity. Tapping capture or pick starts the library's
 * intent with cropping enabled. When the crop finishes, the base class calls onPhotoCropped. That
 * method decodes the cropped image, writes it at full quality to the avatar file, and returns the
 * bitmap to the caller as the "cropimage" extra. Tapping cancel or the root area outside the
 * content closes it without setting a result.
 */
package com.bellarix.UI.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bellarix.UI.util.BitmapUtil;
import com.bellarix.UI.util.FileUtil;
import com.xlt.bbg.library.R;

import java.io.File;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

public class CaptureAndPickActivity extends BasePhotoCropActivity implements View.OnClickListener {

    /**
     * A single params object is shared by both intents and by getCropParams, so the flags set in
     * onClick are the ones the base class reads.
     */
    private CropParams         cropParams  = new CropParams();
    private LinearLayout       captureLayout;
    private LinearLayout       pickLayout;
    private LinearLayout cancelLayout;
    /**
     * Static, so the last decoded bitmap outlives this activity instance. It is recycled at the
     * start of the next crop before being replaced.
     */
    private static Bitmap cachedBitmap = null;
    private File  cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_capture_pick);
        initViews();
    }

    private void initViews() {
        captureLayout = (LinearLayout) findViewById(R.id.layout_capture);
        pickLayout = (LinearLayout) findViewById(R.id.layout_pick);
        cancelLayout = (LinearLayout) findViewById(R.id.layout_cancel);
        captureLayout.setOnClickListener(this);
        pickLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        findViewById(R.id.root).setOnClickListener(this);
        // The crop goes to the one avatar file that the callers upload.
        cropFile = FileUtil.getAvatarFile();
        
        Display display = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams params = getWindow().getAttributes();  //获取对话框当前的参数值
        // The window takes the full screen height but only 70% of its width. On a 1080-pixel-wide
        // screen, for example, that gives 756 pixels.
        params.height = (int) (display.getHeight() * 1.0);   //高度设置为屏幕的1.0
        params.width = (int) (display.getWidth() * 0.7);    //宽度设置为屏幕的0.7
        getWindow().setAttributes(params);     //设置生效
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_capture) {
            // Cropping is enabled so the library crops the captured photo before it reports back
            // through onPhotoCropped.
            cropParams.enable = true;
            
            Intent intent = CropHelper.buildCaptureIntent(this.cropParams);
            startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
        } else if (v.getId() == R.id.layout_pick) {
            cropParams.enable = true;
            // Clears the cached crop file at the shared output uri before starting a new gallery
            // crop.
            CropHelper.clearCachedCropFile(this.cropParams.uri);
            
            Intent intent = CropHelper.buildCropFromGalleryIntent(this.cropParams);
            startActivityForResult(intent, CropHelper.REQUEST_PICK);
        } else if(v.getId()==R.id.layout_cancel||v.getId()==R.id.root){
            finish();
        }
    }

    @Override
    public CropParams getCropParams() {
        return cropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        try {
            // The image is read from cropParams.uri, the output location the intents were built
            // with, rather than from the uri argument.
            cachedBitmap = CropHelper.decodeUriAsBitmap(this, cropParams.uri);
            BitmapUtil.saveBitmap(cachedBitmap, cropFile, 100);

            Intent intent = new Intent();
            // Bitmap is Parcelable, so it can travel in the result intent. The same image is also
            // written to cropFile above for callers that read the file.
            intent.putExtra("cropimage", cachedBitmap);
            setResult(Activity.RESULT_OK, intent);
            finish();

        } catch (Exception e) {
            // On any failure the bitmap is released, no result is set, and the activity stays
            // open.
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }

        }

    }

    @Override
    public void onCropCancel() {

    }

    @Override
    public void onCropFailed(String message) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press finishes the activity; repeats from holding the
        // key are ignored. The event still goes to super either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
