/*
 * Shows a menu layout of five rows and opens a different activity when each row is tapped.
 * onCreateView inflates the layout, onActivityCreated looks up the rows and registers the fragment
 * itself as their one shared click listener, and onClick dispatches on the clicked view's id. A
 * helper can also hand a fragment to the host when the host is a MainActivity.
 */
package com.caltevo.en_mypro_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.caltevo.en_mypro.R;

public class MenuFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout r1,r2,r3,r4,r5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menulist, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view built in onCreateView, which runs before onActivityCreated,
        // so these lookups find the five rows of the inflated menu.
        r1 = (RelativeLayout) getView().findViewById(R.id.r1);
        r2 = (RelativeLayout) getView().findViewById(R.id.r2);
        r3 = (RelativeLayout) getView().findViewById(R.id.r3);
        r4 = (RelativeLayout) getView().findViewById(R.id.r4);
        r5 = (RelativeLayout) getView().findViewById(R.id.r5);

        r1.setOnClickListener(this);
        r2.setOnClickListener(this);
        r3.setOnClickListener(this);
        r4.setOnClickListener(this);
        r5.setOnClickListener(this);

    }

    /**
     * Returns quietly while detached, when getActivity() is null, and does nothing under any host
     * other than MainActivity.
     */
    private void switchFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchContent(fragment);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to exactly one activity; any other id falls to default and is ignored.
        switch (v.getId()) {
            case R.id.r1:
                startActivity(new Intent(getActivity(), ZzhinanActivity.class));
                break;
            case R.id.r2:
                startActivity(new Intent(getActivity(), ZmuluActivity.class));
                break;
            case R.id.r3:
                startActivity(new Intent(getActivity(), ZshenqingActivity.class));
                break;
            case R.id.r4:
                startActivity(new Intent(getActivity(), ZnianbaoActivity.class));
                break;
            case R.id.r5:
                startActivity(new Intent(getActivity(), ZgongbaoActivity.class));
                break;
            default:
                break;
        }

    }

}
