/*
 * Shows a program creator's account details: image, name, clinic, phone, email, website and
 * address, hiding each row whose value is empty. newInstance puts the account id into the fragment
 * arguments, onCreate reads it, and onCreateView looks the account up and fills the views through
 * setDetailsForAccountId. The per-row helpers attach tap actions that open SMS, the dialer, a
 * browser, a mail chooser or PhysioMapActivity. If the id is missing or not positive, the views
 * keep their layout defaults.
 */
package com.privatix.sophy.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privatix.sophy.app.PhysioMapActivity;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.model.LicenseType;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.util.TextFormatUtils;
import com.squareup.picasso.Picasso;

public class PhysioDetailsFragment extends Fragment {

    public static final String ACCOUNT_ID_KEY = "accountId";

    /**
     * -1 means no id was given; onCreateView fills details only for ids above 0.
     */
    private int accountId = -1;
    private TextView therapistTextView, clinicTextView;
    private ImageView clinicImageView;
    private View phoneLayout, emailLayout, websiteLayout, addressLayout;
    private TextView phoneValueTextView, emailValueTextView, websiteValueTextView, addressValueTextView;
    private ImageButton phoneButton, messageButton;
    private Button recommendButton;

    /**
     * The id travels in the arguments Bundle, which Android restores when it recreates the
     * fragment.
     */
    public static PhysioDetailsFragment newInstance(int accountId) {
        PhysioDetailsFragment physioDetailsFragment = new PhysioDetailsFragment();

        Bundle args = new Bundle();
        args.putInt(ACCOUNT_ID_KEY, accountId);

        physioDetailsFragment.setArguments(args);

        return physioDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the key, accountId stays -1 instead of taking getInt's default of 0; both values
        // skip the detail fill.
        if (getArguments() != null && getArguments().containsKey(ACCOUNT_ID_KEY)) {
            accountId = getArguments().getInt(ACCOUNT_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_physio_details, container, false);

        therapistTextView = rootView.findViewById(R.id.therapistTextView);
        clinicTextView = rootView.findViewById(R.id.clinicTextView);
        clinicImageView = rootView.findViewById(R.id.clinicImageView);

        phoneLayout = rootView.findViewById(R.id.phoneLayout);
        phoneValueTextView = rootView.findViewById(R.id.phoneValue);

        emailValueTextView = rootView.findViewById(R.id.emailValue);
        emailLayout = rootView.findViewById(R.id.emailLayout);

        websiteValueTextView = rootView.findViewById(R.id.websiteValue);
        websiteLayout = rootView.findViewById(R.id.websiteLayout);

        addressValueTextView = rootView.findViewById(R.id.addressValue);
        addressLayout = rootView.findViewById(R.id.addressLayout);

        phoneButton = rootView.findViewById(R.id.phoneButton);
        messageButton = rootView.findViewById(R.id.messageButton);

        // The recommend button is changed only when the account exists; otherwise it keeps its
        // layout visibility. setDetailsForAccountId fetches the same account again.
        LocalAccount account = ProgramManager.getAccount(accountId);
        recommendButton = rootView.findViewById(R.id.recommendButton);
        if (account != null) {
            if (Boolean.TRUE.equals(account.getRecommend())) {
                recommendButton.setVisibility(View.VISIBLE);
            } else {
                recommendButton.setVisibility(View.GONE);
            }
        }
        if (accountId > 0) {
            setDetailsForAccountId(accountId);
        }

        return rootView;
    }

    /**
     * Set program creator details by accountId.
     *
     * @param accountId The accountId.
     */
    private void setDetailsForAccountId(int accountId) {
        LocalAccount account = ProgramManager.getAccount(accountId);
        if (account == null) {
            Log.i("failed", "failed");
            return;
        }

        Log.i(account.getEmail(), "account-getracked");

        // A null or empty URL shows the logo directly, and a URL that fails to load falls back to
        // the same logo.
        if (TextUtils.isEmpty(account.getImage_url())) {
            Picasso.with(getActivity().getApplicationContext()).load(R.drawable.sophy_logo).into(clinicImageView);
        } else {
            Picasso.with(getActivity().getApplicationContext())
                    .load(account.getImage_url())
                    .error(R.drawable.sophy_logo)
                    .into(clinicImageView);
        }
        String programCreator = TextFormatUtils.getProgramCreator(account);
        // The layout's text is replaced only when a creator name can be built.
        if (!TextUtils.isEmpty(programCreator)) {
            therapistTextView.setText(programCreator);
        }

        // Hide clinic layout if name is empty or license requires to hide clinic name.
        if (TextUtils.isEmpty(account.getClinic_name()) || LicenseType.isPremium(account.getLicense_name())) {
            clinicTextView.setVisibility(View.GONE);
        } else {
            clinicTextView.setText(account.getClinic_name());
        }

        // Hide/show phone number
        setPhoneNumber(account);

        // Hide/show website
        setWebsite(account);

        // Hide/show email address
        setEmailAccount(account);

        // Hide/show address
        setAddress(account);

        // Boolean.TRUE.equals treats a null recommend flag as false, so the click handler is
        // attached only when the flag is explicitly TRUE.
        if (Boolean.TRUE.equals(account.getRecommend())) {
            recommendPhysio(account);
        }
    }

    private void recommendPhysio(final LocalAccount account) {
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mailto address is empty so the user picks the recipient, and the body is an
                // HTML string resource with the account's details formatted in.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.recommend_email_body,
                        TextFormatUtils.getEmailBody(account))));
                startActivity(Intent.createChooser(emailIntent, null));
            }
        });
    }

    private void setPhoneNumber(final LocalAccount account) {
        if (TextUtils.isEmpty(account.getPhone())) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneValueTextView.setText(account.getPhone());

            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The number is appended as stored; for example, phone 123 gives the URI
                    // sms:123. The dial intent below builds its URI the same way.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + account.getPhone()));
                    startActivity(smsIntent);
                }
            });

            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + account.getPhone()));
                    startActivity(phoneIntent);
                }
            });
        }
    }


    private void setWebsite(final LocalAccount account) {
        // The row is hidden based on the built URL, while the text shows the raw website value and
        // a tap opens the built URL.
        final String website = TextFormatUtils.buildValidURL(account.getWebsite());
        if (TextUtils.isEmpty(website)) {
            websiteLayout.setVisibility(View.GONE);
        } else {
            websiteValueTextView.setText(account.getWebsite());

            websiteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                    startActivity(browserIntent);
                }
            });
        }
    }

    private void setEmailAccount(final LocalAccount account) {
        if (TextUtils.isEmpty(account.getEmail())) {
            emailLayout.setVisibility(View.GONE);
        } else {
            emailValueTextView.setText(account.getEmail());

            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the recommend mail, this one pre-fills the account's address as
                    // recipient.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", account.getEmail(), null));
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_21B)));
                }
            });
        }
    }

    private void setAddress(LocalAccount account) {
        // The address row becomes clickable only when both coordinates are set. The map activity
        // receives just the account id, under the same key this fragment uses.
        final String fullAddress = TextFormatUtils.getClinicAddress(account);
        if (TextUtils.isEmpty(fullAddress)) {
            addressLayout.setVisibility(View.GONE);
        } else {
            addressValueTextView.setText(fullAddress);
            if (account.getLatitude() != null && account.getLongitude() != null) {
                addressLayout.setClickable(true);
                addressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent showMap = new Intent(getActivity(), PhysioMapActivity.class);
                        showMap.putExtra(ACCOUNT_ID_KEY, accountId);
                        startActivity(showMap);

                    }
                });
            }
        }
    }
}
