/*
 * One quiz question with HTML text, an explanation and its link, an image URL and its answers.
 * Answers are appended through addAnswer. They are looked up by display position or by the
 * correctness flag, or read as a list ordered by answer ID. The answer list is created with the
 * first added answer, so before that the count is 0, the list getter returns null and both lookups
 * return null.
 */
package de.obvovan.tagesschau.dataset.items;

import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;

/**
 * Quiz Data Item
 * <p/>
 * A Single Quiz Question
 */
public class QuizQuestion {

    private String mText;
    private String mExplanation;
    private String mExplanationURL;
    private String mImageURL;

    private int mId;
    private int mQuizMetaId;
    private int mPosition;

    /**
     * Null until the first answer arrives; kept in adding order until getAnswers sorts it.
     */
    private ArrayList<QuizAnswer> mAnswers;

    public QuizQuestion(final int _id) {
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

    /**
     * Non-positive values are ignored, keeping the previous position.
     */
    public void setPosition(final int _pos) {
        if (_pos > 0) {
            mPosition = _pos;
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public void setText(final String _text) {
        mText = _text;
    }

    public String getText() {
        return mText;
    }

    public Spanned getTextSpanned() {
        return Html.fromHtml(mText);
    }

    public void setExplanation(final String _text) {
        mExplanation = _text;
    }

    public String getExplanation() {
        return mExplanation;
    }

    public void setExplanationURL(final String _url) {
        mExplanationURL = _url;
    }

    public String getExplanationURL() {
        return mExplanationURL;
    }

    public void setImageURL(final String _url) {
        mImageURL = _url;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public void addAnswer(final QuizAnswer _answer) {
        if (_answer != null) {
            if (mAnswers == null) {
                mAnswers = new ArrayList<QuizAnswer>(3);
            }
            mAnswers.add(_answer);
        }
    }

    public int getAnswerCount() {
        int size = 0;

        if (mAnswers != null) {
            size = mAnswers.size();
        }

        return size;
    }

    /**
     * Sorts the stored list itself, not a copy, so later lookups scan it in ID order too.
     */
    public ArrayList<QuizAnswer> getAnswers() {
        return sortAnswers(mAnswers);
    }

    /**
     * Matches the answer's position field, not the list index, and returns the first hit; negative
     * values return null at once. Since unset positions stay 0, asking for 0 finds an answer whose
     * position was never set.
     */
    public QuizAnswer getAnswerForPos(final int _index) {
        if (mAnswers != null && _index > -1) {
            for (int i = 0; i < mAnswers.size(); i++) {
                if (mAnswers.get(i).getPosition() == _index) {
                    return mAnswers.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Returns the first flagged answer in the list's current order, or null if none is flagged.
     */
    public QuizAnswer getCorrectAnswer() {
        if (mAnswers != null) {
            for (int i = 0; i < mAnswers.size(); i++) {
                if (mAnswers.get(i).getIsCorrectAnswer()) {
                    return mAnswers.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Bubble sort by ascending ID that moves an element one step right by removing it and
     * inserting it after its neighbour. IDs 3,1,2 become 1,3,2 and then 1,2,3 within the first
     * pass.
     */
    private ArrayList<QuizAnswer> sortAnswers(final ArrayList<QuizAnswer> _unsorted) {
        if (_unsorted != null) {

            QuizAnswer helper;
            for (int i = 0; i < _unsorted.size(); i++) {
                for (int j = 0; j < _unsorted.size() - 1; j++) {
                    if (_unsorted.get(j + 1).getID() < _unsorted.get(j).getID()) {
                        helper = _unsorted.remove(j);
                        _unsorted.add(j + 1, helper);
                    }
                }
            }
        }
        return _unsorted;
    }

}
