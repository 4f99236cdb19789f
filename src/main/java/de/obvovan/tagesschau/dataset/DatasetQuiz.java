/*
 * Holds one quiz: its settings, three result texts chosen by score, and its questions with their
 * answers. Questions must be added before answers, because addAnswerToQuestion attaches only to
 * questions already present. A question can be found either by list index or by the position value
 * it carries. Contributes no stories.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.QuizAnswer;
import de.obvovan.tagesschau.dataset.items.QuizQuestion;
import de.obvovan.tagesschau.dataset.items.Story;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatasetQuiz extends DatasetBasic {

    private int mQuizId;
    private int mQuestionsCount;
    private int mAnswerCount;

    /**
     * Read by getDateString to build the display date.
     */
    private long mTimeAtCreation; //milliseconds from 1970

    /**
     * Score thresholds for the result texts, compared in getCatTextForPercentage.
     */
    private int mCat2StartPercentage;
    private int mCat3StartPercentage;

    private boolean mShuffleQuestions = false;
    private boolean mShuffleAnswers = false;

    private String mQuizTitle;
    private String mPathShort;
    private String mIntroduction;
    private String mTeaserImageURL;
    private String mGiveExplanation;

    private String mCat1Text;
    private String mCat2Text;
    private String mCat3Text;

    private ArrayList<QuizQuestion> mQuestions;

    public int getQuizId() {return mQuizId;}
    public void setQuizId(int _QuizId) {mQuizId=_QuizId;}

    public int getQuestionsCount() {return mQuestionsCount;}
    public void setQuestionsCount(int _QuestionsCount) {mQuestionsCount=_QuestionsCount;}

    public int getAnswerCount() {return mAnswerCount;}
    public void setAnswerCount(int _answerCount) {mAnswerCount=_answerCount;}

    public int getCat2StartPercentage() {return mCat2StartPercentage;}
    public void setCat2StartPercentage(int _cat2StartPercentage) {mCat2StartPercentage=_cat2StartPercentage;}

    public int getCat3StartPercentage() {return mCat3StartPercentage;}
    public void setCat3StartPercentage(int _cat3StartPercentage) {mCat3StartPercentage=_cat3StartPercentage;}

    /**
     * Each threshold is an inclusive upper bound for the text below it. With a cat2 start of 40
     * and a cat3 start of 80, a score of 40 gives the cat1 text, 40.5 and 80 give the cat2 text,
     * and 81 gives the cat3 text.
     */
    public String getCatTextForPercentage(double _percent) {
    	if (_percent<=(double)mCat2StartPercentage) {
    		return mCat1Text;
    	} else if (_percent<=(double)mCat3StartPercentage) {
    		return mCat2Text;
    	} else {
    		return mCat3Text;
    	}
    }

    public boolean isShuffleQuestions() {return mShuffleQuestions;}
    /**
     * Any non-zero value turns question shuffling on, and 0 turns it off.
     */
    public void setShuffleQuestions(int _shuffleQuestions) {
        if (_shuffleQuestions==0) {
            mShuffleQuestions=false;
        } else {
            mShuffleQuestions=true;
        }
    }

    public boolean isShuffleAnswers() {return mShuffleAnswers;}
    /**
     * Uses the same rule for answers: any non-zero value means shuffle.
     */
    public void setmShuffleAnswers(int _shuffleAnswers) {
        if (_shuffleAnswers==0) {
            mShuffleAnswers=false;
        } else {
            mShuffleAnswers=true;
        }
    }

    public long getTimeAtCreation() {return mTimeAtCreation;}
    /**
     * Formats the creation time in the default time zone as day.month.year, a literal bar, then
     * 24-hour hours:minutes. If formatting throws, it returns a single space.
     */
    public String getDateString() {
    	SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy '|' HH:mm");
    	String s = " ";
    	try {
    		s = format.format(new Date(mTimeAtCreation));
    	} catch (Exception ee) {
    	}
        return s;
    }
    public void setTimeAtCreation(long _timeAtCreation) {mTimeAtCreation=_timeAtCreation;}

    public String getQuizTitle() {return mQuizTitle;}
    public void setQuizTitle(String _quizTitle) {mQuizTitle=_quizTitle;}

    public String getPathShort() {return mPathShort;}
    public void setPathShort(String _pathShort) {mPathShort=_pathShort;}

    public String getIntroduction() {return mIntroduction;}
    public void setIntroduction(String _introduction) {mIntroduction=_introduction;}

    public String getTeaserImageURL() {return mTeaserImageURL;}
    public void setTeaserImageURL(String _teaserImageURL) {mTeaserImageURL=_teaserImageURL;}

    public String getGiveExplanation() {return mGiveExplanation;}
    public void setGiveExplanation(String _giveExplanation) {mGiveExplanation=_giveExplanation;}

    public String getCat1Text() {return mCat1Text;}
    public void setCat1Text(String _cat1Text) {mCat1Text=_cat1Text;}

    public String getCat2Text() {return mCat2Text;}
    public void setCat2Text(String _cat2Text) {mCat2Text=_cat2Text;}

    public String getCat3Text() {return mCat3Text;}
    public void setCat3Text(String _cat3Text) {mCat3Text=_cat3Text;}


    /**
     * Null questions are ignored. The list is created on first add, using mQuestionsCount as its
     * initial capacity, so setting the count beforehand avoids regrowth. A negative count would
     * make the ArrayList constructor throw.
     */
    public void addQuestion(QuizQuestion _question) {
        if (_question != null) {
            if (mQuestions == null) {
                mQuestions = new ArrayList<QuizQuestion>(mQuestionsCount);
            }
            mQuestions.add(_question);
        }
    }

    /**
     * Attaches the answer to the first question whose ID equals the answer's question ID. An
     * answer is dropped silently if no question matches or if no question has been added yet.
     */
    public void addAnswerToQuestion(QuizAnswer _answer) {
        if (_answer != null && mQuestions != null) {
            for (int i=0; i< mQuestions.size(); i++) {
                QuizQuestion q = mQuestions.get(i);
                if (q.getID()==_answer.getQuestionID()) {
                    q.addAnswer(_answer);
                    break;
                }
            }
        }
    }

    public ArrayList<QuizQuestion> getQuestions() {
        return mQuestions;
    }

    /**
     * Searches by each question's own position value, not by list order. Returns null for a
     * negative argument or when nothing matches.
     */
    public QuizQuestion getQuestionForPos(int _index) {
        if (mQuestions != null && _index > -1) {
            for (int i=0; i<mQuestions.size(); i++) {
                if (mQuestions.get(i).getPosition()==_index) {
                    return mQuestions.get(i);
                }
            }
            return null;
        } else {return null;}
    }

    /**
     * A plain list-index lookup with a bounds check. Returns null when the index is out of range
     * or there are no questions.
     */
    public QuizQuestion getQuestionAt(int _index) {
        if (mQuestions != null && _index > -1 && _index < mQuestions.size()) {
            return mQuestions.get(_index);
        } else {return null;}
    }

    /**
     * Numbers are 1-based here: 1 gives "A" and 3 gives "C".
     */
    public String getAnswerNumberAsLetter(int _index) {
    	//ASCII: A=65, B=66, C=67, D=68, E=69, F=70, and so on
    	char letter = (char)(_index+64);
    	return String.valueOf(letter);
    }

    @Override
    public ArrayList<Story> getAllContainedStories() { return null; }
}
