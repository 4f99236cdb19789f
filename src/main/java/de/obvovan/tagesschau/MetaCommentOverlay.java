/*
 * Builds the comment dialog by inflating a layout into an AlertDialog with a transparent theme,
 * and keeps its two text fields so the send handler can read them when tapped. The listener is a
 * plain field set from outside, and send reads it only at the moment of the tap, so setting it any
 * time before then is enough. Quit closes the dialog without reaching the listener.
 */
package de.obvovan.tagesschau;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.obvovan.tagesschau.dataset.items.MetaComment;

/**
 * Dialog for writing a comment with subject and text. Send hands a MetaComment to the listener
 * given to setCommentListener and closes the dialog; an empty text only shows a hint.
 */
public class MetaCommentOverlay extends DialogFragment
{
    /**
     * Receives the comment the user sends.
     */
    public interface MetaCommentListener
    {
        void onComment(MetaComment _comment);
    }

    private EditText mEtSubject;
    private EditText mEtComment;
    private MetaCommentListener mCommentListener;

    @Override
    public Dialog onCreateDialog(Bundle _savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_CustomDialogTransparent);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.article_meta_comment_overlay, null, false);
        builder.setView(v);

        mEtSubject = (EditText) v.findViewById(R.id.article_meta_comment_overlay_et_subject);
        mEtComment = (EditText) v.findViewById(R.id.article_meta_comment_overlay_et_comment);

        v.findViewById(R.id.article_meta_comment_overlay_tv_send).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View _view)
            {
                // The text is trimmed before the length check, so input of only spaces counts as
                // empty and the dialog stays open.
                String comment = mEtComment.getText().toString().trim();
                if (comment.length() == 0)
                {
                    Toast.makeText(getActivity(), R.string.error_comment_too_short, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mCommentListener != null)
                    mCommentListener.onComment(new MetaComment(mEtSubject.getText().toString().trim(), comment));
                dismiss();
            }
        });

        v.findViewById(R.id.article_meta_comment_overlay_tv_quit).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View _view)
            {
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * With no listener set, send only closes the dialog.
     */
    public void setCommentListener(MetaCommentListener _l)
    {
        mCommentListener = _l;
    }
}
