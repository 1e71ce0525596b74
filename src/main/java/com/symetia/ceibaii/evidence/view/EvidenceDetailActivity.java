/*
 * Shows one evidence record as a key/value list of its fields and a horizontal strip of image
 * thumbnails. doBusiness gives the ViewModel a fresh LiveData and observes it, then requests
 * details for the "evidenceid" extra. The observer parses the reply's "data" object with Gson into
 * an EvidenceEntity, builds the rows and fills both the list and the strip. Tapping the last row,
 * which is the read status, opens the log screen for records marked read. The row list, URL list
 * and ImageView list are fields that each handled reply appends to.
 */
package com.symetia.ceibaii.evidence.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;

import com.google.gson.Gson;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.entity.EvidenceEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.evidence.viewmodel.EvidenceViewModel;
import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.ceibaii.utils.GlideUtils;
import com.symetia.ceibaii.utils.ListViewAdapterUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.view.PictureBrowserWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONObject;

public class EvidenceDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "EvidenceDetailActivity";

    /**
     * Filled by EvidenceDetailActivity_ViewBinding, which assigns the fields directly, so they
     * cannot be private.
     */
    @BindView(R.id.evidence_detail_listView)
    public ListView mEvidenceDetailListView;

    @BindView(R.id.evidence_detail_imgscroll_layout)
    public LinearLayout mImgScrollLinearLayout;

    /**
     * Immutable label/value pair for one detail row; the private constructor still lets the
     * enclosing activity create rows.
     */
    public static class EvidenceDetailEntity {

        private final String key;
        private final String value;

        private EvidenceDetailEntity(String theKey, String theValue) {
            key = theKey;
            value = theValue;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    private EvidenceEntity mEvidenceEntity;

    private EvidenceViewModel mEvidenceViewModel;

    /**
     * Rows in display order with the read-status row last, which onItemClick relies on when it
     * checks the position.
     */
    private final List<EvidenceDetailEntity> mEvidenceDetailList = new ArrayList<>();
    private List<String> mImgURLsList;
    /**
     * Kept in the same order as mImgURLsList, so indexOf on a thumbnail gives its URL's position
     * for the picture browser.
     */
    private final List<ImageView> mImageViewList = new ArrayList<>();

    private void initEvidenceViewModel() {
        mEvidenceViewModel = ViewModelProviders.of(this).get(EvidenceViewModel.class);
        // Assigned before observe so the observer watches the same instance the request is posted
        // to; doBusiness runs this before initData sends the request.
        mEvidenceViewModel.mEvidenceDetailInfoLiveData = new MutableLiveData<>();
        mEvidenceViewModel.mEvidenceDetailInfoLiveData.observe(this,
                this::dealEvidenceDetailInfo);
    }

    private void dealEvidenceDetailInfo(HttpMsg msg) {
        String result = msg.getMsg();
        LogUtils.INSTANCE.d("EvidenceDetailActivity", "dealEvidenceDetailInfo == " + result);
        // A what value of 1 marks a failed request, and only a log line results.
        if (msg.getWhat() == 1) {
            LogUtils.INSTANCE.d("dealEvidenceDetailInfo", "dealEvidenceDetailInfo failed");
            return;
        }
        // normal data
        try {
            JSONObject jo = new JSONObject(result);
            // A reply without a "data" key leaves the entity and the rows unchanged.
            if (jo.has("data")) {
                String dataStr = jo.getString("data");
                Gson gson = new Gson();
                mEvidenceEntity = gson.fromJson(dataStr, EvidenceEntity.class);
            } else {
                return;
            }
            mEvidenceDetailList.add(
                    new EvidenceDetailEntity(getResources().getString(R.string.evidenceinfo_carlicense), mEvidenceEntity.getCarlicense()));
            mEvidenceDetailList.add(
                    new EvidenceDetailEntity(getResources().getString(R.string.evidenceinfo_driver), mEvidenceEntity.getDriver()));
            mEvidenceDetailList.add(
                    new EvidenceDetailEntity(getResources().getString(R.string.evidenceinfo_name), mEvidenceEntity.getName()));
            mEvidenceDetailList.add(
                    new EvidenceDetailEntity(getResources().getString(R.string.evidenceinfo_keyword), mEvidenceEntity.getKeyword()));
            mEvidenceDetailList.add(
                    new EvidenceDetailEntity(getResources().getString(R.string.evidenceinfo_datetime), mEvidenceEntity.getEvitime()));
            mEvidenceDetailList.add(
                    new EvidenceDetailEntity(getResources().getString(R.string.evidenceinfo_createtime), mEvidenceEntity.getCreatetime()));

            // An isread of 0 means unread; any other value shows the has-read text, which the row
            // adapter compares against to decide whether to show the arrow.
            String readStr = mEvidenceEntity.getIsread() == 0 ? getResources().getString(R.string.evidenceinfo_no_read) : getResources().getString(R.string.evidenceinfo_has_read);
            mEvidenceDetailList.add(
                    new EvidenceDetailEntity(getResources().getString(R.string.evidenceinfo_read), readStr));
            setEvidenceDetailAdapter(mEvidenceDetailListView);
            setImgScrollData();
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, e.toString());
        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        // A missing id defaults to 0, and that value is still requested.
        int evidenceId = bundle.getInt("evidenceid", 0);

        mEvidenceViewModel.getEvidenceDetailInfo(evidenceId);
    }

    private void setEvidenceDetailAdapter(ListView detailListView) {
        LogUtils.INSTANCE.d(TAG, "setEvidenceDetailAdapter start ");
        CommonAdapter<EvidenceDetailEntity> mEvidenceDetailAdapter = new CommonAdapter<EvidenceDetailEntity>(this, mEvidenceDetailList, R.layout.evidence_detail_list_item) {
            @Override
            public void convert(ViewHolder holder, EvidenceDetailEntity data, int position) {
                View convertView = holder.getConvertView();
                TextView mLeftTextView = (TextView) convertView.findViewById(R.id.evidence_detail_leftTextView);
                TextView mRightTextView = (TextView) convertView.findViewById(R.id.evidence_detail_rightTextView);
                ImageView mArrowImageView = (ImageView) convertView.findViewById(R.id.arrow_right_imgView);
                mLeftTextView.setText(data.getKey());
                mRightTextView.setText(data.getValue());
                // The arrow appears only on a row whose value equals the has-read text, normally
                // the read-status row of a read record, which is the case where onItemClick
                // navigates.
                mArrowImageView.setVisibility(data.getValue().equals(getString(R.string.evidenceinfo_has_read)) ? View.VISIBLE : View.GONE);
            }
        };
        detailListView.setAdapter(mEvidenceDetailAdapter);
        ListViewAdapterUtils.setListViewHeigth(detailListView);
    }

    private void setImgScrollData() {
        // An empty image list adds no thumbnails.
        if (mEvidenceEntity.getImg().isEmpty()) {
            return;
        }

        mImgURLsList = mEvidenceEntity.getImg();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        ListIterator<String> iterator = mImgURLsList.listIterator();
        while (iterator.hasNext()) {
            // Passing false makes the inflater build layout params from the strip without
            // attaching the item; addView below attaches it.
            View layout = layoutInflater.inflate(R.layout.layout_thumbnails_item, mImgScrollLinearLayout, false);
            ImageView imageView = layout.findViewById(com.googlemap.ceibaii.R.id.iv_capture);
            mImageViewList.add(imageView);
            String str = iterator.next();
            String urlString = ServerUtils.getInstance().getWebUrl() + str;
            // The relative path is prefixed with the server's web URL, so "a.jpg" becomes web URL
            // + "a.jpg". set writes it back through the iterator, so the list passed to the
            // browser holds absolute URLs.
            iterator.set(urlString);
            GlideUtils.getInstance().loadUrlImage(this, urlString, imageView);
            setImageViewSize(imageView);
            mImgScrollLinearLayout.addView(layout);


            imageView.setOnClickListener(v -> {
                // The index is looked up when the thumbnail is clicked, giving the browser the
                // position to start at.
                new PictureBrowserWindow(EvidenceDetailActivity.this, mImgURLsList, mImageViewList.indexOf(imageView)).show(getWindow().getDecorView());
            });
        }
    }

    private void setImageViewSize(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int h = (int) getResources().getDimension(R.dimen.video_bottom_height);
        // The width keeps a 16:9 ratio to the dimen height. For example, h = 100 gives 1777.0 / 9
        // = 177.7, which the int cast truncates to 177.
        int w = (int) (h * 16 * 1.0f / 9);

        // getLayoutParams is not null here because the ImageView comes from an inflated layout.
        params.width = w;
        params.height = h;

        v.setLayoutParams(params);
    }

    @Override
    public void initViews() {
        // Row taps go to onItemClick, and the header's left icon closes the screen.
        mEvidenceDetailListView.setOnItemClickListener(this);
        findViewById(R.id.header_left_iv).setOnClickListener(v -> finish());
    }

    @Override
    public void doBusiness() {
        // The LiveData must exist and be observed before initData triggers the request.
        initEvidenceViewModel();
        initData();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_evidence_detail;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Before any reply the list is empty, so size() - 1 is -1, no position matches, and
        // mEvidenceEntity is never read while it is still null.
        if (position == mEvidenceDetailList.size() - 1) {
            if (mEvidenceEntity.getIsread() == 0) {
                return;
            }
            Bundle bundle = new Bundle();
            // The cast requires the runtime class of the returned list to implement Serializable.
            Serializable logList = (Serializable) mEvidenceEntity.getLog();
            bundle.putSerializable("logList", logList);
            startActivity(EvidenceDetailLogActivity.class, bundle, false);
        }
    }
}
