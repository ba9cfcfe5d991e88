/*
 * Lets the user choose where a feeds post goes (the school, a class, or a single baby) and hands
 * that choice back to the caller as a PostToParam result. Three static starters open the same
 * screen with different request codes and title strings. onCreate reads the param and title,
 * builds the views, wires the listeners and then fills them from the logged-in session. Class taps
 * edit the shared postToParam in place and, for role 3, reload the baby list; header taps return
 * postToParam, while a baby tap returns a new param. Both adapters read postToParam to decide
 * which row is highlighted or checked.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.ClassData;
import com.bellarix.UI.server.bean.user.RspListBaby;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.server.bean.user.SchoolData;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;

public class TeacherPostToActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult by the three starters, so the caller's
     * onActivityResult can tell which kind of pick came back.
     */
    public static final int REQUEST_POST_TO = 1007;
    public static final int REQUEST_FEEDS_LIST_TYPE = 1008;
    public static final int REQUEST_DAILY_LIST_BABY = 1009;

    /**
     * Opens the picker under the post_to title; the chosen PostToParam comes back in EXTRA_POST_TO
     * under REQUEST_POST_TO. FLAG_ACTIVITY_NO_ANIMATION skips the opening transition, which
     * matches the overridePendingTransition(0, 0) calls made when the screen closes.
     */
    public static void startPostTo(Activity act, PostToParam param){
        Intent i = new Intent(act, TeacherPostToActivity.class);
        i.putExtra(FeedsPostActivity.EXTRA_POST_TO, param);
        i.putExtra("title_id", R.string.post_to);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        act.startActivityForResult(i, REQUEST_POST_TO);
    }

    /**
     * Same screen under the feeds_list_type title; the result arrives under
     * REQUEST_FEEDS_LIST_TYPE.
     */
    public static void startPostListType(Activity act, PostToParam param){
        Intent i = new Intent(act, TeacherPostToActivity.class);
        i.putExtra(FeedsPostActivity.EXTRA_POST_TO, param);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("title_id", R.string.feeds_list_type);
        act.startActivityForResult(i, REQUEST_FEEDS_LIST_TYPE);
    }

    /**
     * Same screen under the feeds_daily_list_baby title, which initViews also uses to hide the
     * check container; the result arrives under REQUEST_DAILY_LIST_BABY.
     */
    public static void startDailyBaby(Activity act, PostToParam param){
        Intent i = new Intent(act, TeacherPostToActivity.class);
        i.putExtra(FeedsPostActivity.EXTRA_POST_TO, param);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("title_id", R.string.feeds_daily_list_baby);
        act.startActivityForResult(i, REQUEST_DAILY_LIST_BABY);
    }

    private ListView classList;
    private ListView babyList;
    private TextView schoolNameView;
    private ImageView schoolCheckView;
    private TextView classNameView;
    private ImageView classCheckView;
    private ClassAdapter classAdapter;
    private BaobaoAdapter baobaoAdapter;

    /**
     * The caller's selection. Class taps and header clicks edit it in place and it is returned as
     * the result; both adapters read it while drawing rows.
     */
    private PostToParam postToParam;
    /**
     * Title resource chosen by the starter; it also acts as a mode switch in initViews.
     */
    private int titleId;
    /**
     * Session group key; roles 2 and 3 fill the lists, and only role 3 loads babies per class.
     */
    private int userRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_teacher_post_to);
        Intent i = getIntent();
        if(i != null){
            postToParam = (PostToParam) i.getSerializableExtra(FeedsPostActivity.EXTRA_POST_TO);
            // Falls back to the post_to title when no title id was passed.
            titleId = i.getIntExtra("title_id", R.string.post_to);
            if(postToParam == null) finish();
        } else finish();
        // Order matters: views must be found before listeners are bound, and both must exist
        // before loadUserData writes labels and sets adapters.
        initActionBar();
        initViews();
        bindListeners();
        loadUserData();
    }

    private void initViews() {
        classList = (ListView) findViewById(R.id.class_list);
        babyList = (ListView) findViewById(R.id.baby_list);
        schoolNameView = (TextView) findViewById(R.id.school_name);
        schoolCheckView = (ImageView) findViewById(R.id.check_school);
        classNameView = (TextView) findViewById(R.id.class_name);
        classCheckView = (ImageView) findViewById(R.id.check_class);
        // In daily-baby mode the check_container view is hidden, so the school and class check
        // marks are not shown.
        if(titleId == R.string.feeds_daily_list_baby){
            findViewById(R.id.check_container).setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // Tapping either header returns the current selection at once through onClick.
        findViewById(R.id.school_container).setOnClickListener(this);
        findViewById(R.id.class_container).setOnClickListener(this);

        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int oldClassId = postToParam.classId;
                // Picking a class makes the target a class post (DTYPE_CLASS); both check marks are
                // cleared, and the adapter redraws to move the row highlight.
                postToParam.dtype = Feeds.DTYPE_CLASS;
                ClassData data = classAdapter.getClassAt(position);
                postToParam.classId = data.classid;
                postToParam.className = data.classname;
                classNameView.setText(data.classname);
                schoolCheckView.setImageResource(R.drawable.checkbox_album_img_unselected);
                classCheckView.setImageResource(R.drawable.checkbox_album_img_unselected);
                classAdapter.notifyDataSetChanged();
                // Babies are fetched again only for role 3, and only when the class really
                // changed, so tapping the class that is already selected does not reload the list.
                if(userRole == 3 && oldClassId != postToParam.classId){
                    loadBabies(postToParam.classId);
                }
            }
        });

        babyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's adapter is baobaoAdapter, so the rows reflect the latest setBabies
                // call.
                BaobaoData baby = (BaobaoData) babyList.getAdapter().getItem(position);
                // A baby pick returns a new param of DTYPE_BB that carries the baby and keeps the
                // caller's isGallery flag; the original postToParam is not returned.
                PostToParam param = new PostToParam(Feeds.DTYPE_BB, baby, postToParam.isGallery);
                Intent data = new Intent();
                data.putExtra(FeedsPostActivity.EXTRA_POST_TO, param);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadUserData() {
        // A logged-in session is required; without one the screen closes straight away.
        RspLogin userInfo = UserSession.session;
        if(userInfo == null) {
            finish();
            return;
        }
        userRole = UserSession.getGroupKey();
        if((userRole == 2 || userRole == 3)){
            // Roles 2 and 3 need at least one class; an empty or null classdata closes the screen.
            if (userInfo.classdata == null || userInfo.classdata.length == 0) {
                finish();
                return;
            }
            // Role 2 always takes the first class. Role 3 keeps a class carried in the param
            // unless classId is 0. Example: role 3 with classId 12 keeps 12 and its name, while
            // role 2 with classId 12 is reset to classdata[0].
            if(postToParam.classId == 0 || userRole == 2) {
                ClassData classData = userInfo.classdata[0];
                postToParam.classId = classData.classid;
                postToParam.className = classData.classname;
                classNameView.setText(classData.classname);
            } else classNameView.setText(postToParam.className);
            // The first school is used. schoolId and schoolName come from uid and realname, while
            // the label shows nickname.
            SchoolData schoolData = userInfo.schooldata[0];
            postToParam.schoolId = schoolData.uid;
            postToParam.schoolName = schoolData.realname;
            schoolNameView.setText(schoolData.nickname);
            // Check marks follow the incoming dtype: DTYPE_CLASS marks class, DTYPE_SCHOOL marks
            // school, anything else (such as DTYPE_BB) marks neither.
            if (postToParam.dtype == Feeds.DTYPE_CLASS) {
                classCheckView.setImageResource(R.drawable.checkbox_album_img_selected);
                schoolCheckView.setImageResource(R.drawable.checkbox_album_img_unselected);
            } else if (postToParam.dtype == Feeds.DTYPE_SCHOOL) {
                schoolCheckView.setImageResource(R.drawable.checkbox_album_img_selected);
                classCheckView.setImageResource(R.drawable.checkbox_album_img_unselected);
            } else {
                classCheckView.setImageResource(R.drawable.checkbox_album_img_unselected);
                schoolCheckView.setImageResource(R.drawable.checkbox_album_img_unselected);
            }
            // Adapters are created only for roles 2 and 3. The baby list first shows the session's
            // baobaodata until a loadBabies response replaces it.
            classAdapter = new ClassAdapter(this, userInfo.classdata);
            classList.setAdapter(classAdapter);
            baobaoAdapter = new BaobaoAdapter(this, userInfo.baobaodata);
            babyList.setAdapter(baobaoAdapter);
        }
        // Role 3 then fetches the babies of the class resolved above, so the list matches
        // postToParam.classId.
        if(userRole == 3){
            loadBabies(postToParam.classId);
        }
    }

    /**
     * Replaces the baby list with the server's array for classId. A null response empties the
     * list; err is not read.
     */
    private void loadBabies(int classId) {
        UserSession.loadBabyList(classId, new ResponseCallback() {
            @Override
            public void onResponse(Object response, ServerError2 err) {
                onBabiesLoaded((RspListBaby) response, err);
            }

            public void onBabiesLoaded(RspListBaby response, ServerError2 err) {
                if(response != null){
                    baobaoAdapter.setBabies(response.arr);
                } else {
                    baobaoAdapter.setBabies(null);
                }
            }
        });
    }

    @Override
    protected int getTitleResId() {
        return titleId;
    }

    @Override
    public void onBackPressed() {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED. The
        // zero transition removes the closing animation.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Only the two header containers use this listener. The clicked one sets dtype, and the
        // whole param goes back, including the class picked earlier and the school filled by
        // loadUserData.
        int id = view.getId();
        if(id == R.id.school_container){
            postToParam.dtype = Feeds.DTYPE_SCHOOL;
        }
        if(id == R.id.class_container){
            postToParam.dtype = Feeds.DTYPE_CLASS;
        }
        Intent data = new Intent();
        data.putExtra(FeedsPostActivity.EXTRA_POST_TO, postToParam);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Lists the session's classes and paints the row whose classid equals postToParam.classId with
     * selectedColor; all other rows are transparent.
     */
    private class ClassAdapter extends BaseAdapter {

        private ArrayList<ClassData> classes;
        private LayoutInflater inflater;
        /**
         * Resolved once, when the adapter is built.
         */
        int selectedColor = getResources().getColor(R.color.white);

        public ClassAdapter(Context context, ClassData[] classData){
            // Copies the array into a list; a null array would throw here, and loadUserData only
            // reaches this point with a non-empty classdata.
            int len = classData.length;
            classes = new ArrayList<ClassData>();
            for(int i = 0; i < len; i++){
                classes.add(classData[i]);
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return classes == null? 0 : classes.size();
        }

        public ClassData getClassAt(int position){
            return classes == null? null : classes.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getClassAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if(convertView == null){
                view = inflater.inflate(R.layout.item_feeds_post_to_group_class, parent, false);
            } else view = convertView;
            ClassData item = getClassAt(position);
            ((TextView)view).setText(item.classname);
            if(item.classid == postToParam.classId){
                view.setBackgroundColor(selectedColor);
            } else view.setBackgroundColor(Color.TRANSPARENT);
            return view;
        }
    }

    /**
     * Shows the babies of the current class, with a check on the row whose uid matches
     * postToParam.bbId while the target is a baby.
     */
    private class BaobaoAdapter extends BaseAdapter{

        private ArrayList<BaobaoData> babies = new ArrayList<>();
        private LayoutInflater inflater;

        @Override
        public Object getItem(int i) {
            return getBaobao(i);
        }

        /**
         * The inflater is set before setBabies runs. A null array simply gives an empty list.
         */
        public BaobaoAdapter(Context context, BaobaoData[] babies){
            inflater = LayoutInflater.from(context);
            setBabies(babies);
        }

        /**
         * Clearing first means the list holds only the latest array. notifyDataSetChanged makes
         * the ListView redraw with the new rows.
         */
        public void setBabies(BaobaoData[] babies){
            this.babies.clear();
            if(babies != null){
                int len = babies.length;
                for(int i = 0; i < len; i++){
                    this.babies.add(babies[i]);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return babies == null? 0 : babies.size();
        }

        public BaobaoData getBaobao(int position){
            return babies == null? null : babies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BabyViewHolder holder = null;
            // New rows cache their child views in a BabyViewHolder stored as the tag; recycled
            // rows reuse it instead of calling findViewById again.
            if(convertView == null){
                view = inflater.inflate(R.layout.item_feeds_post_to_group_baby, parent, false);
                holder = new BabyViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.logoView = (ImageView) view.findViewById(R.id.logo);
                holder.checkedView = (ImageView) view.findViewById(R.id.checked);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (BabyViewHolder) view.getTag();
            }
            BaobaoData item = getBaobao(position);
            holder.nameView.setText(item.realname);
            // Universal Image Loader fetches the avatar asynchronously into the row's ImageView,
            // using the shared avatar options.
            ImageLoader.getInstance().displayImage(item.avartar, holder.logoView, ImageOptions.avatarOptions);
            // The check shows only while the target is a baby (DTYPE_BB) and this row's uid equals
            // bbId.
            if(postToParam.dtype == Feeds.DTYPE_BB && item.uid == postToParam.bbId){
                holder.checkedView.setImageResource(R.drawable.checkbox_album_img_selected);
            } else {
                holder.checkedView.setImageResource(R.drawable.checkbox_album_img_unselected);
            }
            return view;
        }
    }

    /**
     * Holds one baby row's name, avatar and check views; it is stored as the row's tag.
     */
    public class BabyViewHolder{
        public TextView nameView;
        public ImageView logoView;
        public ImageView checkedView;
    }
}
