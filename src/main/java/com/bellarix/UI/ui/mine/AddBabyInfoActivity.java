/*
 * Shows the baby information layout under the add-baby title. It adds no behavior of its own
 * beyond that title, a zero right-image id, and finishing on back.
 */
package com.bellarix.UI.ui.mine;

import android.os.Bundle;

import com.bellarix.UI.ui.BaseFragmentActivity;
import com.xlt.bbg.library.R;

public class AddBabyInfoActivity extends BaseFragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_modify_baby_info);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getTitleResId() {
    	return R.string.mine_add_baby_name;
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
