/*
 * Shows the app's total size and cache size, both supplied by the caller as intent extras. Tapping
 * the clear area clears the image cache through ImageOptions, returns RESULT_OK and closes.
 */
package com.bellarix.UI.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.util.FileSizeUtil;
import com.bellarix.UI.util.ImageOptions;
import com.xlt.bbg.library.R;

public class ClearCacheActivity extends BaseFragmentActivity {

    private LinearLayout clearMemoryLayout;
    private TextView     allMemoryText;
    private TextView     cacheMemoryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_clear_cache);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        clearMemoryLayout = (LinearLayout) findViewById(R.id.layout_clear_memory);
        allMemoryText = (TextView) findViewById(R.id.tv_all_memory);
        cacheMemoryText = (TextView) findViewById(R.id.tv_cache_memory);
        
        Intent intent=getIntent();
        // Without an intent the two size labels keep the text from the layout.
        if(intent!=null){
            // Sizes come from the "packSize" and "cacheSize" extras and default to 0. The total is
            // their sum: 3000 and 500 show formatFileSize(3500).
            long appSize = intent.getLongExtra("packSize",0);
            long cacheSize = intent.getLongExtra("cacheSize",0);
            allMemoryText.setText(FileSizeUtil.formatFileSize(appSize+cacheSize));
            cacheMemoryText.setText(FileSizeUtil.formatFileSize(cacheSize));
        }

        clearMemoryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the image cache is cleared. The result intent carries no data beyond
                // RESULT_OK.
                ImageOptions.getInstance().clearCache();
                Intent intent=new Intent();
                
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }
    
    @Override
    protected int getTitleResId() {
    	return R.string.mine_clear_cache_name;
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }
}
