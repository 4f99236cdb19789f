/*
 * One quiz answer with its own ID, the IDs of its quiz and question, a display position, a
 * correctness flag, HTML text and an image URL; QuizQuestion collects these and picks them by
 * position or by the flag.
 */
package de.obvovan.tagesschau.dataset.items;

import android.text.Html;
import android.text.Spanned;

/**
 * Quiz Data Item
 * <p/>
 * A single Quiz Answer
 */
public class QuizAnswer {

    private String mText;
    private String mImageURL;

    private int mId = 0;
    private int mQuizMetaId = 0;
    private int mQuestionId = 0;
    private int mPosition = 0;

    private boolean mIsCorrectAnswer = false;

    public QuizAnswer(final int _id) {
        mId = _id;
    }

    public int getID() {
        return mId;
    }

    public void setQuizMetaID(final int _id) {
        mQuizMetaId = _id;
    }

    public int getQuizMetaID() {
        return mQuizMetaId;
    }

    public void setQuestionID(final int _id) {
        mQuestionId = _id;
    }

    public int getQuestionID() {
        return mQuestionId;
    }

    /**
     * Zero and negative positions are ignored, so the position stays 0 until a positive value is
     * set.
     */
    public void setPosition(final int _pos) {
        if (_pos > 0) {
            mPosition = _pos;
        }
    }

    public int getPosition() {
        return mPosition;
    }


    /**
     * Takes an integer flag: 0 means wrong, and any other value, such as 1 or -1, means correct.
     */
    public void setIsCorrectAnswer(final int _flag) {
        if (_flag == 0) {
            mIsCorrectAnswer = false;
        } else {
            mIsCorrectAnswer = true;
        }
    }

    public boolean getIsCorrectAnswer() {
        return mIsCorrectAnswer;
    }

    public void setText(final String _text) {
        mText = _text;
    }

    public String getText() {
        return mText;
    }

    /**
     * Parses the stored text as HTML into styled text for display.
     */
    public Spanned getTextSpanned() {
        return Html.fromHtml(mText);
    }


    public void setImageURL(final String _url) {
        mImageURL = _url;
    }

    public String getImageURL() {
        return mImageURL;
    }

}
