/*
 * One answer line of a poll, with its position, label, result text and percentage text, plus a
 * numeric reading of the percentage.
 */
package de.obvovan.tagesschau.dataset.items;

import de.obvovan.lib.kompost.log.LL;

/**
 * PollSingleResult Data Item
 */
public class PollSingleResult {

    private int mIndex;
    private String mText;
    private String mResult;
    private String mPercent;

    public PollSingleResult(final int _index) {
        mIndex = _index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setText(final String _text) {
        mText = _text;
    }

    public String getText() {
        return mText;
    }

    public void setResult(final String _result) {
        mResult = _result;
    }

    public String getResult() {
        return mResult;
    }

    public void setPercent(final String _percent) {
        mPercent = _percent;
    }

    public String getPercent() {
        return mPercent;
    }

    /**
     * Cuts everything from the first '%' on and swaps a comma for a dot, so "42,5%" becomes 42.5.
     * Without a '%' the text is parsed as it is, so "42,5" fails. Any parse failure is logged and,
     * like a null text, yields 0.
     */
    public float getPercentNumeric() {
        if (mPercent != null) {
            String percent = mPercent;
            if (mPercent.contains("%")) {
                percent = mPercent.substring(0, mPercent.indexOf('%'));
                percent = percent.replace(",", ".");
            }
            try {
                return Float.parseFloat(percent);
            } catch (NumberFormatException _e) {
                LL.error("Could not parse " + percent, _e);
            }
        }

        return 0f;
    }
}
