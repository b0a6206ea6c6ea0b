/*
 * Shows a program that is not yet stored locally: who created it, its name, and either a download
 * prompt or a progress percentage. setDetails fills every field from a LocalProgram and wires the
 * delete button to post a DeleteProgramDialogEvent on the shared bus. While a download runs,
 * updateDownloadPercentage then refreshes only the progress text.
 */
package com.privatix.sophy.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.event.DeleteProgramDialogEvent;
import com.privatix.sophy.app.model.LicenseType;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.util.TextFormatUtils;

/**
 * Widget displaying program that is not downloaded
 * to local database.
 */
public class ContentNotDownloadedView extends RelativeLayout {

    private TextView therapistNameTextView;
    private TextView programNameTextView;
    private TextView downloadStatusTextView;
    private TextView progressTextView;
    private ImageView downloadImageView;
    private ImageButton deleteProgramButton;

    public ContentNotDownloadedView(Context context) {
        this(context, null);
    }

    public ContentNotDownloadedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_content_not_downloaded, this);
        // Blocks focus from reaching the children, so the row as a whole takes focus instead of
        // the delete button.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        therapistNameTextView = (TextView) findViewById(R.id.therapistNameTextView);
        programNameTextView = (TextView) findViewById(R.id.programNameTextView);
        downloadStatusTextView = (TextView) findViewById(R.id.downloadStatusTextView);
        downloadImageView = (ImageView) findViewById(R.id.downloadImageView);
        progressTextView = (TextView) findViewById(R.id.progressTextView);
        deleteProgramButton = (ImageButton) findViewById(R.id.deleteButton);
    }

    /**
     * The program's status must be non-null, since it is unboxed for the comparison. Its account
     * id may be null.
     */
    public void setDetails(final LocalProgram program) {
        // The app name is the fallback author. It is kept when the program has no account id or
        // when no matching local account is found.
        String authorName = getResources().getString(R.string.app_name);

        if (program.getAccount_id() != null) {
            LocalAccount creator = ProgramManager.getAccount(program.getAccount_id());

            if (creator != null) {
                authorName = getProgramCreator(creator);
            }
        }

        String therapistName = getResources().getString(R.string.name_created_a_new_program_5B, authorName);
        therapistNameTextView.setText(therapistName);
        programNameTextView.setText(program.getName());
        // Status 0: download not started yet
        if (program.getStatus().intValue() == ProgramManager.ProgramStatus.NOT_DOWNLOADED) {
            downloadImageView.setVisibility(View.VISIBLE);
            progressTextView.setVisibility(View.GONE);
            downloadStatusTextView.setText(R.string.download_program_5C);

        } else {
            downloadImageView.setVisibility(View.GONE);
            progressTextView.setVisibility(View.VISIBLE);
            downloadStatusTextView.setText(R.string.download_in_progress_5D);
        }

        // Each call replaces the previous listener, so a reused view always posts the id of the
        // program it was last given.
        deleteProgramButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new DeleteProgramDialogEvent(program.getProgram_id()));
            }
        });
    }

    /**
     * Premium licence holders are credited by clinic name. Every other account gets a name built
     * by TextFormatUtils.
     */
    public String getProgramCreator(LocalAccount creator) {
        if (LicenseType.isPremium(creator.getLicense_name())) {
            return creator.getClinic_name();
        } else {
            return TextFormatUtils.getProgramCreatorName(creator);
        }
    }

    /**
     * Writes the number unchanged with a percent sign, e.g. 42 becomes "42%". No range check is
     * made.
     */
    public void updateDownloadPercentage(int percentage) {
        progressTextView.setText(percentage + "%");
    }
}
