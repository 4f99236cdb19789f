/*
 * Holds a vote average as text and turns it into display strings. The average is read as a number
 * on a 0–100 scale, scaled to 0–5 and formatted with at most one decimal. It is then combined with
 * the vote count from the parent class into German header texts.
 */
package de.obvovan.tagesschau.dataset.items;

import java.text.NumberFormat;

public class Vote extends Meta {
	
	private String mAverage;
	
	public Vote() {
		mType = "vote";
	}

	public void setVoteAverage (String _average) {
		mAverage = _average;
	}
		
	public String getVoteAverageString () {
		return mAverage;
	}
	
	/**
	 * Returns 0 when no average is set or when it does not parse as a number.
	 */
	public double getVoteAverageNumber () {
		try {
			if (mAverage != null) {
				return Double.parseDouble(mAverage);
			}
		} catch( Exception e ) {
			
		}
		
		return 0;
	}
	
	public double getVoteAverageFormatted() {
		double average = getVoteAverageNumber();
		// Equivalent to average × 5 / 100: 80 gives 100/80 = 1.25 and then 5/1.25 = 4; 0 gives
		// 100/0 = Infinity and a result of 0.
		double percentToFraction = 100/average;
		double result = 5/percentToFraction;
		return result;
	}	
	
	public String getShortHeaderText() {	
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		double value = getVoteAverageFormatted();
		
		// Dots become commas so the value reads with a German decimal separator.
		String textValue = nf.format(value).replace(".", ",");
		
		String text = "";
		
		int count = getCountNumber();
		if ( count == 0 ) {
			text = "(0 Bewertungen)";
		} else if ( count == 1 ) {
			text = "(1 Bewertung)";
		} else {
			text = "(" + mCount + " Bewertungen)";
		}
		
		return "Durchschnitt " + textValue + " " + text;
		
	}
	
	public String getAverageRating () {
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		double value = getVoteAverageFormatted();
	
		return nf.format(value).replace(".", ",");
	}
	
	public String getHeaderText() {
		String headerText = "Durchschnitt:";
		
		double average = getVoteAverageNumber();
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		double value = 5/(100 / average);
		// Any ".0" in the text is removed, so "4.0" would read "4".
		String textValue = nf.format(value).replace(".0", "");
		
		String averageText;		
		// A non-positive average always shows "0 von 5", whatever the scaled value.
		if(average > 0) {
			averageText = textValue + " von 5";
		} else {
			averageText = "0 von 5";
		}
		
		String text = "";
		
		int count = getCountNumber();
		if ( count == 0 ) {
			text = "Es liegen noch keine Bewertungen vor";
		} else if ( count == 1 ) {
			text = "(1 Bewertung)";
		} else {
			text = "(" + mCount + " Bewertungen)";
		}
		
		if(count > 0) {
			headerText += "\n" + averageText + " " + text;
		} else {
			headerText += "\n" + text;
		}
		
		return headerText;
		
	}
}
