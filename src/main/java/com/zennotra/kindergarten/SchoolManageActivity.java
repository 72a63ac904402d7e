/*
 * Menu of school management entries whose availability follows role_id from the launching intent,
 * 0 when absent. Role 1 sees the transfer entry, roles 1 and 2 may open the manager list, and
 * kindergarten info is open to every role. The transfer entry is started for result, and an OK
 * result lowers the stored role to 2, which later clicks check and pass on to the next screens.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.Utilities;

public class SchoolManageActivity extends NewBaseActivity implements OnClickListener{
    private static final String TAG = "childedu.SchoolManageActivity";
    private Context mContext;
    private static final int REQUEST_CODE_TRANSFER_MANAGER = 9990;
    private int mRole_id;
    
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_school_manager;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.mine_school_mgr);
        mContext = this;
        mRole_id = getIntent().getIntExtra("role_id", 0);
        // Only role 1 sees the transfer row, though it gets this listener either way.
        if (mRole_id == 1) {
            findViewById(R.id.school_manager_transfer_administration_rl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.school_manager_transfer_administration_rl).setVisibility(View.GONE);
        }
        findViewById(R.id.school_manager_garden_info_rl).setOnClickListener(this);
        findViewById(R.id.school_manager_administration_assign_rl).setOnClickListener(this);
        findViewById(R.id.school_manager_transfer_administration_rl).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.school_manager_garden_info_rl:
            Intent intent = new Intent(mContext, KindergartenInfoActivity.class);
            mContext.startActivity(intent);
            break; 
        case R.id.school_manager_administration_assign_rl:
            // Checked on click rather than by hiding the row, so other roles get a toast instead.
            if (mRole_id != 1 && mRole_id != 2) {
                Utilities.showShortToast(mContext, R.string.not_garden_manager);
                return;
            }
            Intent intent0 = new Intent(mContext, SchoolManagerListActivity.class);
            intent0.putExtra("role_id", mRole_id);
            mContext.startActivity(intent0);
            break;
        case R.id.school_manager_transfer_administration_rl:
            Intent intent2 = new Intent(mContext, SchoolAuthorityTransferActivity.class);
            intent2.putExtra("role_id", mRole_id);
            // Started for result so a completed transfer can be seen in onActivityResult.
            startActivityForResult(intent2, REQUEST_CODE_TRANSFER_MANAGER);
            break;
        default:
            break;
        }        
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_TRANSFER_MANAGER:
                // After handing over the role this user is treated as role 2: the manager list
                // stays reachable, while a reopened transfer screen receives 2 and refuses to
                // confirm.
                mRole_id = 2;
                break;
            default:
                break;
            }
        }
    }
}
