/*
 * Builds a DatasetQuiz from quiz JSON in three passes: the quiz_meta array sets the quiz's own
 * fields, then questions are added, then answers are attached. Without a quiz_meta key, or on any
 * exception, it returns null. A field is copied only when its key is present, so absent ones keep
 * whatever DatasetQuiz starts with.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetQuiz;
import de.obvovan.tagesschau.dataset.items.QuizAnswer;
import de.obvovan.tagesschau.dataset.items.QuizQuestion;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike the other handlers it does not extend BasicHandler and builds every object itself.
 */
public class QuizHandler{

	public static DatasetQuiz getDatasetQuiz(JSONObject _json){
		
		try{
			if(_json != null && _json.has("quiz_meta")){
				
				JSONArray quizMetaArray = _json.getJSONArray("quiz_meta");
				// Stays null until a meta entry with an id is found. Each such entry creates a
				// fresh DatasetQuiz, so when several carry an id the last one wins and the fields
				// of earlier ones are lost.
				DatasetQuiz dsQuiz = null;
				
				for(int i=0; i<quizMetaArray.length(); i++){
					if(!quizMetaArray.isNull(i)){
						JSONObject quizMetaObject = quizMetaArray.getJSONObject(i);
						if(quizMetaObject.has("id")){
							
							dsQuiz = new DatasetQuiz();
							
							// getInt also accepts a numeric string such as "7", but throws on
							// non-numeric text, which ends the parse with null.
							dsQuiz.setQuizId(quizMetaObject.getInt("id"));
							
							if(quizMetaObject.has("title"))
								dsQuiz.setQuizTitle(quizMetaObject.getString("title"));
							
							if(quizMetaObject.has("title_short"))
								dsQuiz.setPathShort(quizMetaObject.getString("title_short"));
							
							if(quizMetaObject.has("introduction"))
								dsQuiz.setIntroduction(quizMetaObject.getString("introduction"));
							
							if(quizMetaObject.has("teaser_image_url"))
								dsQuiz.setTeaserImageURL(quizMetaObject.getString("teaser_image_url"));
							
							if(quizMetaObject.has("questions"))
								dsQuiz.setQuestionsCount(quizMetaObject.getInt("questions"));
							
							if(quizMetaObject.has("answers"))
								dsQuiz.setAnswerCount(quizMetaObject.getInt("answers"));
							
							if(quizMetaObject.has("shuffle_questions"))
								dsQuiz.setShuffleQuestions(quizMetaObject.getInt("shuffle_questions"));
							
							if(quizMetaObject.has("shuffle_answers"))
								dsQuiz.setmShuffleAnswers(quizMetaObject.getInt("shuffle_answers"));
							
							if(quizMetaObject.has("give_explanation"))
								dsQuiz.setGiveExplanation(quizMetaObject.getString("give_explanation"));
							
							if(quizMetaObject.has("cat2_start_percentage"))
								dsQuiz.setCat2StartPercentage(quizMetaObject.getInt("cat2_start_percentage"));
							
							if(quizMetaObject.has("cat3_start_percentage"))
								dsQuiz.setCat3StartPercentage(quizMetaObject.getInt("cat3_start_percentage"));
							
							if(quizMetaObject.has("cat1_text"))
								dsQuiz.setCat1Text(quizMetaObject.getString("cat1_text"));
							
							if(quizMetaObject.has("cat2_text"))
								dsQuiz.setCat2Text(quizMetaObject.getString("cat2_text"));
							
							if(quizMetaObject.has("cat3_text"))
								dsQuiz.setCat3Text(quizMetaObject.getString("cat3_text"));
							
							if(quizMetaObject.has("time_creation"))
								dsQuiz.setTimeAtCreation(quizMetaObject.getLong("time_creation"));
						}		
					}
				}

				// If no meta entry had an id, dsQuiz is still null, so the method returns null
				// either way: a dereference below throws into the catch, or null reaches the final
				// return.
				if(_json.has("requestDate"))
					dsQuiz.setDatasetDate(_json.optLong("requestDate"));
				
				if(_json.has("questions")){
					JSONArray questionArray = _json.getJSONArray("questions");
					for(int i=0; i<questionArray.length(); i++){
						if(!questionArray.isNull(i)){
							JSONObject questionObject = questionArray.getJSONObject(i);
							// Questions without an id are skipped; all other fields are optional.
							if(questionObject.has("id")){
								QuizQuestion question = new QuizQuestion(questionObject.getInt("id"));
								if(questionObject.has("id_quiz_meta"))
									question.setQuizMetaID(questionObject.getInt("id_quiz_meta"));
								if(questionObject.has("pos"))
									question.setPosition(questionObject.getInt("pos"));
								if(questionObject.has("text"))
									question.setText(questionObject.getString("text"));
								if(questionObject.has("image_url"))
									question.setImageURL(questionObject.getString("image_url"));
								if(questionObject.has("explanation"))
									question.setExplanation(questionObject.getString("explanation"));
								if(questionObject.has("explanation_image_url"))
									question.setExplanationURL(questionObject.getString("explanation_image_url"));
								dsQuiz.addQuestion(question);
							}
						}
					}
				}
				
				// Answers are read only after every question has been added, and each carries its
				// question's id in id_questions before being handed to addAnswerToQuestion.
				if(_json.has("answers")){
					JSONArray answerArray = _json.getJSONArray("answers");
					for(int i=0; i<answerArray.length(); i++){
						if(!answerArray.isNull(i)){
							JSONObject answerObject = answerArray.getJSONObject(i);
							if(answerObject.has("id")){
								QuizAnswer answer = new QuizAnswer(answerObject.getInt("id"));
								if(answerObject.has("id_quiz_meta"))
									answer.setQuizMetaID(answerObject.getInt("id_quiz_meta"));
								if(answerObject.has("id_questions"))
									answer.setQuestionID(answerObject.getInt("id_questions"));
								if(answerObject.has("pos"))
									answer.setPosition(answerObject.getInt("pos"));
								// is_correct is read as an int, not as a boolean.
								if(answerObject.has("is_correct"))
									answer.setIsCorrectAnswer(answerObject.getInt("is_correct"));
								if(answerObject.has("text"))
									answer.setText(answerObject.getString("text"));
								if(answerObject.has("image_url"))
									answer.setImageURL(answerObject.getString("image_url"));
								dsQuiz.addAnswerToQuestion(answer);
							}
						}
					}
				}
				
				
				return dsQuiz;
			}
		}catch(Exception _e){
		}
		return null;
	}
}
