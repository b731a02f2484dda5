package com.brareno.member.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.app.request.api.model.App;
import com.brareno.base.manager.PPGsonManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Shown after a sign-up on a device whose accounts already play other games ("mergeApps", a JSON
 * list of App): it names them with the new "nickname". The sign-up has already set the result, so
 * confirming only finishes.
 */
public class PPMergeConfirmFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<App> apps = PPGsonManager.getInstance().fromJson(getArguments().getString("mergeApps"),
                new TypeToken<List<App>>() {
                }.getType());
        StringBuilder appIds = new StringBuilder();
        for (App app : apps) {
            appIds.append(appIds.length() == 0 ? "" : ", ").append(app.getAppId());
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getActivity());
        message.setText(getString(R.string.pp_merge_confirm_msg, getArguments().getString("nickname"), appIds));
        Button btnConfirm = new Button(getActivity());
        btnConfirm.setText(R.string.pp_btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        root.addView(message);
        root.addView(btnConfirm);
        return root;
    }
}
