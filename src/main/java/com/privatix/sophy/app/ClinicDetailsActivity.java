package com.privatix.sophy.app;

import android.os.Bundle;

import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.fragment.PhysioDetailsFragment;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.util.TextFormatUtils;

/**
 * Shows the contact details of the clinic or physio whose account id comes in the "accountId"
 * extra.
 */
public class ClinicDetailsActivity extends SecondaryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers put the id as an int or as an Integer; getIntExtra reads both.
        int accountId = getIntent().getIntExtra(PhysioDetailsFragment.ACCOUNT_ID_KEY, -1);
        LocalAccount account = ProgramManager.getAccount(accountId);
        if (account != null) {
            setTitleBar(TextFormatUtils.getProgramCreator(account));
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PhysioDetailsFragment.newInstance(accountId)).commit();
        }
    }
}
