package com.meldevo.topup.ui.home;

import android.app.Fragment;
import android.os.Bundle;

import com.meldevo.topup.ui.home.fragments.HomeFragment;
import com.meldevo.topup.ui.home.fragments.InboxFragment;
import com.meldevo.topup.ui.home.fragments.InviteFragment;

import unnamed.e22;
import unnamed.l2;
import unnamed.x22;

/**
 * Start screen: a fragment container above three tabs. Each tab puts a new home, inbox or invite
 * fragment into the container; a fresh start opens on home.
 */
public class HomeActivity extends l2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(x22.activity_home);

        findViewById(e22.tabHome).setOnClickListener(v -> show(new HomeFragment()));
        findViewById(e22.tabInbox).setOnClickListener(v -> show(new InboxFragment()));
        findViewById(e22.tabInvite).setOnClickListener(v -> show(new InviteFragment()));

        // After a restart the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(e22.fragmentContainer, fragment).commit();
    }
}
