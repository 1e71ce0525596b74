/*
 * Shows a read-only list of log entries handed in by the launching screen. initViews sets the
 * header title and makes the left header icon close the activity. doBusiness reads the
 * serializable "logList" extra and converts it into EvidenceEntity.Log items. It then attaches a
 * new EvidenceDetailLogAdapter over that list to the bound list view, so the view fields must
 * already be bound when it runs.
 */
package com.symetia.ceibaii.evidence.view;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.entity.EvidenceEntity;
import com.symetia.ceibaii.evidence.adapter.EvidenceDetailLogAdapter;
import com.symetia.ceibaii.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class EvidenceDetailLogActivity extends BaseActivity {

    private static final String TAG = EvidenceDetailLogActivity.class.getSimpleName();

    @BindView(R.id.evidence_detail_listView)
    public ListView mLogListView;

    @BindView(R.id.header_center_title)
    public TextView mTitleText;

    /**
     * Starts empty and is replaced in doBusiness; the adapter keeps whichever list object it was
     * built with, so the list must be assigned before the adapter is created.
     */
    private List<EvidenceEntity.Log> mLogList = new ArrayList<>();

    private void setEvidenceDetailAdapter(ListView listView) {
        EvidenceDetailLogAdapter adapter = new EvidenceDetailLogAdapter(EvidenceDetailLogActivity.this,
                mLogList, R.layout.evidence_detail_list_item);
        listView.setAdapter(adapter);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_evidence_detail;
    }

    @Override
    public void initViews() {
        mTitleText.setText(getResources().getString(R.string.evidencelog_title));
        findViewById(R.id.header_left_iv).setOnClickListener(v -> finish());
    }


    @Override
    public void doBusiness() {
        //过车日志数据
        Object logListBundle = getIntent().getExtras().getSerializable("logList");
        // The launching intent must carry extras holding a "logList" entry; JsonUtils.castList
        // turns the untyped serializable value into typed Log items.
        mLogList = JsonUtils.castList(logListBundle, EvidenceEntity.Log.class);

        // Runs after the assignment above so the adapter wraps the loaded entries rather than the
        // initial empty list.
        setEvidenceDetailAdapter(mLogListView);
    }
}
