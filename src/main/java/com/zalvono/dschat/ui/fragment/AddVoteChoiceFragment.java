/*
 * Collects a new vote option and sends it through AddVoteChoicePresenter. The post id and the
 * existing options travel in the arguments and are read in onCreate. onStart replaces the OK
 * handler so that rejected input keeps the dialog open, and only onAddOptionSuccess closes it. The
 * presenter is attached when the dialog view is built and detached in onDestroyView.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvono.dschat.R;
import com.zalvono.dschat.ui.mvpview.AddVoteChoiceMvpView;
import com.zalvono.dschat.ui.presenter.AddVoteChoicePresenter;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * Dialog adding one option to an open vote. The text is trimmed and must be non-empty and differ
 * from the options the vote already has; the dialog closes once the server accepts it.
 */
public class AddVoteChoiceFragment extends BaseDialogFragment implements AddVoteChoiceMvpView {
    public interface Callbacks {
    }

    @Inject AddVoteChoicePresenter mPresenter;

    /**
     * These stay zero and null when the arguments lack their keys; a null options array turns the
     * duplicate check off.
     */
    private long mPostId;
    private String[] mChoices;
    private TextInputLayout mInputLayout;
    private EditText mInputText;

    public static AddVoteChoiceFragment newInstance(long postId, String[] choices) {
        AddVoteChoiceFragment fragment = new AddVoteChoiceFragment();
        Bundle args = new Bundle();
        args.putLong("postId", postId);
        args.putStringArray("choices", choices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPostId = args.getLong("postId");
            mChoices = args.getStringArray("choices");
        }
        getFragmentComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_add_vote_choice, null);
        mInputLayout = view.findViewById(R.id.input_layout);
        mInputText = view.findViewById(R.id.input);
        mPresenter.attachView(this);
        // The null positive listener is only a placeholder; the button's own click listener is
        // replaced in onStart.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_option)
                .setView(view)
                .setPositiveButton(R.string.str_ok, null)
                .setNegativeButton(R.string.str_cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only once the dialog has been shown, which super.onStart does, so the
        // listener is set here rather than in onCreateDialog. Setting it on the button itself
        // bypasses the dialog's automatic dismiss.
        AlertDialog ad = (AlertDialog) getDialog();
        if (ad != null) {
            ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, "  Yes " trims to "Yes" and is refused if "Yes" is already an
                    // option. "yes" passes, because contains compares with exact equals.
                    String text = mInputText.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        mInputLayout.setError(getString(R.string.error_empty_message));
                    } else if (mChoices != null && Arrays.asList(mChoices).contains(text)) {
                        mInputLayout.setError(getString(R.string.error_duplicate_option));
                    } else {
                        // Clears any earlier error before the request; the dialog stays open until
                        // the server's answer arrives.
                        mInputLayout.setError(null);
                        mPresenter.createVoteOption(mPostId, text);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    @Override
    public void onAddOptionSuccess(String option) {
        // The accepted option text goes unused here; dismissing is the only effect.
        dismiss();
    }

    @Override
    public void showError(Throwable e) {
        ErrorUtil.showError(getContext(), e);
    }
}
