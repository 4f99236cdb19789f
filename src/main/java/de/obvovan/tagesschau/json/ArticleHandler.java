/*
 * Turns a parsed article JSON object into a DatasetArticle. getDatasetArticle first fills a Story
 * with header fields, banner and image lists, related items and quizzes, and wraps it in the
 * DatasetArticle. It then appends tracking pixels, paragraphs, teasers, additional news and
 * comment or vote meta items. Paragraphs go through extractParagraph, which hands one box type to
 * extractBoxList, and teasers go through extractStories; the remaining parsing is delegated to
 * extractors inherited from BasicHandler. extractComments is a separate entry point that turns a
 * comment list object into a Comment array.
 */
package de.obvovan.tagesschau.json;

import android.util.Log;

import de.obvovan.tagesschau.dataset.DatasetArticle;
import de.obvovan.tagesschau.dataset.items.AdditionalNews;
import de.obvovan.tagesschau.dataset.items.BoxList;
import de.obvovan.tagesschau.dataset.items.Comment;
import de.obvovan.tagesschau.dataset.items.Paragraph;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.Vote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleHandler extends BasicHandler {

	/**
	 * Returns null for a null argument or when any exception escapes the parse, so one bad
	 * required field discards the whole article rather than yielding a partial one.
	 */
	public static DatasetArticle getDatasetArticle(JSONObject _json) {

		try {

			if (_json != null) {

				Story story = new Story();

				// A missing key and the string "null" (what org.json's getString yields for a JSON
				// null value) both become a single space; the same pattern recurs for the optional
				// string fields here, so getters see " " rather than null for absent data.
				if (_json.has("sophoraId") && !(_json.getString("sophoraId").equals("null"))) {
					story.setSophoraId(_json.getString("sophoraId"));
				} else {
					story.setSophoraId(" ");
				}

				if (_json.has("date") && !(_json.getString("date").equals("null"))) {
					story.setDate(_json.getString("date"));
				} else {
					story.setDate(" ");
				}

				if (_json.has("source") && !(_json.getString("source").equals("null"))) {
					story.setSource(_json.getString("source"));
				} else {
					story.setSource(" ");
				}

				// Unlike its neighbours, quizUrl gets no placeholder when absent, so the Story
				// keeps its own default for that field.
				if (_json.has("quizUrl") && !(_json.getString("quizUrl").equals("null"))) {
					story.setQuizURL(_json.getString("quizUrl"));
				}

				if (_json.has("contentType") && !(_json.getString("contentType").equals("null"))) {
					story.setContentType(_json.getString("contentType"));
				} else {
					story.setContentType(" ");
				}

				if (_json.has("details") && !(_json.getString("details").equals("null"))) {
					story.setDetailsURL(_json.getString("details"));
				} else {
					story.setDetailsURL(" ");
				}

				if (_json.has("detailsExternal") && !(_json.getString("detailsExternal").equals("null"))) {
					story.setDetailsExternalURL(_json.getString("detailsExternal"));
				} else {
					story.setDetailsExternalURL(" ");
				}

				if (_json.has("externalDomain") && !(_json.getString("externalDomain").equals("null"))) {
					story.setExternalDomain(_json.getString("externalDomain"));
				} else {
					story.setExternalDomain(" ");
				}

				if (_json.has("detailsWeb") && !(_json.getString("detailsWeb").equals("null"))) {
					story.setDetailsWebURL(_json.getString("detailsWeb"));
				} else {
					story.setDetailsWebURL(" ");
				}

				// topline and headline are read without a has check: if either key is missing,
				// getString throws, the catch swallows it and the method returns null.
				story.setTopline(_json.getString("topline"));
				story.setHeadline(_json.getString("headline"));

				if (_json.has("shorttext") && !(_json.getString("shorttext").equals("null"))) {
					story.setShortTitle(_json.getString("shorttext"));
				} else {
					story.setShortTitle(" ");
				}

				if (_json.has("shortheadline") && !(_json.getString("shortheadline").equals("null"))) {
					story.setShortHeadline(_json.getString("shortheadline"));
				} else {
					story.setShortHeadline(" ");
				}

				// A banner or images value that is not an array, including a JSON null, makes
				// getJSONArray throw, which also ends the parse with null.
				if (_json.has("banner")) {
					JSONArray banner = _json.getJSONArray("banner");
					story.addBannerList(BasicHandler.extractImages(banner));
				}

				if (_json.has("images")) {
					JSONArray imageArray = _json.getJSONArray("images");
					story.addImageList(BasicHandler.extractImages(imageArray));
				}

				// Related entries are dispatched on their type string; an entry without a type or
				// with any other type is skipped, and null slots are skipped before getJSONObject
				// would throw on them.
				if (_json.has("related")) {
					JSONArray relatedArray = _json.getJSONArray("related");
					for (int i = 0; i < relatedArray.length(); i++) {
						if (!relatedArray.isNull(i)) {
							JSONObject object = relatedArray.getJSONObject(i);
							if (object != null && object.has("type")) {
								String type = object.getString("type");
								if (type.equals("story")) {
									story.addRelatedItem(BasicHandler.extractSingleStory(false, object));
								} else if (type.equals("video")) {
									story.addRelatedItem(BasicHandler.extractVideo(object));
								} else if (type.equals("audio")) {
									story.addRelatedItem(BasicHandler.extractAudio(object));
								} else if (type.equals("imagegallery")) {
									story.addRelatedItem(BasicHandler.extractImageGallery(object));
								} else if (type.equals("link")) {
									story.addRelatedItem(BasicHandler.extractLinkBox(object));
								} else if (type.equals("poll")) {
									story.addRelatedItem(BasicHandler.extractPoll(object));
								}
							}
						}
					}
				}

				if (_json.has("latestQuizes")) {
					JSONArray quizes = _json.getJSONArray("latestQuizes");
					for (int i = 0; i < quizes.length(); i++) {
						if (!quizes.isNull(i)) {
							story.addQuiz(BasicHandler.extractStoryBasic(quizes.getJSONObject(i), null));
						}
					}
				}

				DatasetArticle dsArticle = new DatasetArticle(story);

				if (_json.has("requestDate")) {
					// optLong yields 0 when requestDate cannot be read as a number, so the dataset
					// date becomes 0 rather than the parse failing.
					dsArticle.setDatasetDate(_json.optLong("requestDate"));
				}

				// Both spellings, trackingPixels and TrackingPixels, are read, and pixels from
				// both are appended to the same list in that order.
				if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
					JSONArray pixels = _json.getJSONArray("trackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							// An entry without a trackingPixel key makes getString throw, and the
							// whole article is then returned as null.
							dsArticle.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}
				if (_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")) {
					JSONArray pixels = _json.getJSONArray("TrackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							dsArticle.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}

				// Paragraphs keep copytext order; extractParagraph returns null instead of
				// throwing, so a bad paragraph does not abort the article.
				if (_json.has("copytext")) {
					JSONArray copytext = _json.getJSONArray("copytext");
					for (int i = 0; i < copytext.length(); i++) {
						if (!copytext.isNull(i)) {
							JSONObject object = copytext.getJSONObject(i);
							dsArticle.addParagraph(extractParagraph(object));
						}
					}
				}

				if (_json.has("teasers")) {
					// Teasers are passed in as non-top stories; extractStories catches its own
					// JSONException, so a broken teaser stops only the teaser loop and the article
					// is still returned.
					extractStories(_json.getJSONArray("teasers"), false, dsArticle);
				}

				if (_json.has("additionalNews")) {
					JSONArray adArray = _json.getJSONArray("additionalNews");
					for (int i = 0; i < adArray.length(); i++) {
						if (!adArray.isNull(i)) {
							JSONObject object = adArray.getJSONObject(i);
							if (object != null) {
								// Each non-null entry gets its own AdditionalNews wrapper holding
								// at most one item. The wrapper is added even when the type is
								// missing or is not one of the four handled here, which leaves it
								// empty; unlike in the related loop, link and poll entries get no
								// item.
								AdditionalNews addNews = new AdditionalNews("story");
								if (object != null && object.has("type")) {
									String type = object.getString("type");
									if (type.equals("story")) {
										addNews.addAdditionalItem(BasicHandler.extractSingleStory(false, object));
									} else if (type.equals("video")) {
										addNews.addAdditionalItem(BasicHandler.extractVideo(object));
									} else if (type.equals("audio")) {
										addNews.addAdditionalItem(BasicHandler.extractAudio(object));
									} else if (type.equals("imagegallery")) {
										addNews.addAdditionalItem(BasicHandler.extractImageGallery(object));
									}
								}
								dsArticle.addAdditionalItem(addNews);
							}
						}
					}
				}

				// Meta entries become Comment or Vote items in array order; entries of any other
				// type, or without a type, are dropped.
				if (_json.has("meta")) {
					JSONArray metaList = _json.getJSONArray("meta");
					for (int i = 0; i < metaList.length(); i++) {
						if (!metaList.isNull(i)) {
							JSONObject object = metaList.getJSONObject(i);
							if (object.has("type")) {
								String type = object.getString("type");
								if (type.equals("comment")) {
									Comment comment = new Comment();
									if (object.has("details") && !(object.getString("details").equals("null"))) {
										comment.setDetailsURL(object.getString("details"));
									} else {
										comment.setDetailsURL(" ");
									}

									// A missing or null comment count defaults to "0" rather than
									// a space, as does commentsAllowed below; both are stored as
									// strings.
									if (object.has("commentsCount") && !(object.getString("commentsCount").equals("null"))) {
										comment.setCount(object.getString("commentsCount"));
									} else {
										comment.setCount("0");
									}

									if (object.has("commentsLastDate") && !(object.getString("commentsLastDate").equals("null"))) {
										comment.setDate(object.getString("commentsLastDate"));
									} else {
										comment.setDate(" ");
									}

									if (object.has("commentsLastSubject") && !(object.getString("commentsLastSubject").equals("null"))) {
										comment.setLastSubject(object.getString("commentsLastSubject"));
									} else {
										comment.setLastSubject(" ");
									}

									if (object.has("commentsLastName") && !(object.getString("commentsLastName").equals("null"))) {
										comment.setLastAuthor(object.getString("commentsLastName"));
									} else {
										comment.setLastAuthor(" ");
									}

									if (object.has("commentsLastComment") && !(object.getString("commentsLastComment").equals("null"))) {
										comment.setLastCommentText(object.getString("commentsLastComment"));
									}

									if (object.has("commentsLastId") && !(object.getString("commentsLastId").equals("null"))) {
										comment.setLastCommentId(object.getString("commentsLastId"));
									} else {
										comment.setLastCommentId(" ");
									}

									if (object.has("commentsAllowed") && !(object.getString("commentsAllowed").equals("null"))) {
										comment.setCommentsAllowed(object.getString("commentsAllowed"));
									} else {
										comment.setCommentsAllowed("0");
									}
									dsArticle.addMetaItem(comment);
								} else if (type.equals("vote")) {
									Vote vote = new Vote();
									if (object.has("details") && !(object.getString("details").equals("null"))) {
										vote.setDetailsURL(object.getString("details"));
									} else {
										vote.setDetailsURL(" ");
									}
									// For votes, a missing count or average becomes a space rather
									// than "0", unlike the comment count above.
									if (object.has("votesCount") && !(object.getString("votesCount").equals("null"))) {
										vote.setCount(object.getString("votesCount"));
									} else {
										vote.setCount(" ");
									}
									if (object.has("votesAverage") && !(object.getString("votesAverage").equals("null"))) {
										vote.setVoteAverage(object.getString("votesAverage"));
									} else {
										vote.setVoteAverage(" ");
									}
									dsArticle.addMetaItem(vote);
								}
							}
						}
					}
				}

				return dsArticle;

			}

		} catch (JSONException e) {
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Adds one teaser per non-null entry, each flagged with _isTopStory. A JSONException ends the
	 * loop early, keeping the teasers already added, and the caller gets no sign of the failure.
	 */
	private static void extractStories(JSONArray _data, boolean _isTopStory, DatasetArticle _dsArticle) {
		try {
			for (int i = 0; i < _data.length(); i++) {
				if (!_data.isNull(i)) {
					JSONObject story = _data.getJSONObject(i);
					_dsArticle.addStoryTeaser(BasicHandler.extractSingleStory(_isTopStory, story));
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Returns one Comment per non-null entry of Items. It returns null when the argument is null,
	 * Items is missing or JSON null, every entry is null, or any exception occurs.
	 */
	public static Comment[] extractComments(JSONObject _json) {

		try {
			if (_json != null && _json.has("Items") && !_json.isNull("Items")) {
				JSONArray items = _json.getJSONArray("Items");
				// The first pass counts non-null entries so the array can be sized exactly with no
				// null holes.
				int count = 0;
				for (int i = 0; i < items.length(); i++) {
					if (!items.isNull(i)) {
						count++;
					}
				}
				if (count > 0) {
					Comment[] comments = new Comment[count];
					for (int i = 0; i < items.length(); i++) {
						if (!items.isNull(i)) {
							JSONObject object = items.getJSONObject(i);
							Comment comment = new Comment();

							// Only author, date, subject and text are filled, from these keys;
							// absent or null values become a space.
							if (object.has("Benutzer") && !(object.getString("Benutzer").equals("null"))) {
								comment.setLastAuthor(object.getString("Benutzer"));
							} else {
								comment.setLastAuthor(" ");
							}
							if (object.has("Beitragsdatum") && !(object.getString("Beitragsdatum").equals("null"))) {
								comment.setDate(object.getString("Beitragsdatum"));
							} else {
								comment.setDate(" ");
							}
							if (object.has("Titel") && !(object.getString("Titel").equals("null"))) {
								comment.setLastSubject(object.getString("Titel"));
							} else {
								comment.setLastSubject(" ");
							}
							if (object.has("Kommentar") && !(object.getString("Kommentar").equals("null"))) {
								comment.setLastCommentText(object.getString("Kommentar"));
							} else {
								comment.setLastCommentText(" ");
							}
							// count is reused as a descending write index, so the array fills from
							// the back and ends up in reverse JSON order: with three entries, the
							// first lands at index 2 and the last at index 0.
							comments[--count] = comment;
						}
					}
					return comments;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * 텍스트, 이미지 및 박스 내용(paragraphBoxes)을 포함하는 문단을 파싱한다. 박스 내용은 박스 타입에 따라 처리된다.
	 */
	private static Paragraph extractParagraph(JSONObject _object) {

		try {

			if (_object != null) {

				// paragraphStyle is required: if it is missing, getString throws and the method
				// returns null, which is also the result for a null argument.
				Paragraph paragraph = new Paragraph(_object.getString("paragraphStyle"));

				// Text is kept only when longer than one character, so an empty or
				// single-character text leaves the paragraph without text.
				if (_object.has("text") && _object.getString("text").length() > 1) {
					paragraph.setText(_object.getString("text"));
				}

				if (_object.has("images")) {
					JSONArray images = _object.getJSONArray("images");
					paragraph.addImageList(BasicHandler.extractImages(images));
				}

				if (_object.has("paragraphBoxes")) {
					JSONArray boxes = _object.getJSONArray("paragraphBoxes");
					for (int i = 0; i < boxes.length(); i++) {
						if (!boxes.isNull(i)) {
							JSONObject boxContent = boxes.getJSONObject(i);
							// Boxes whose boxtype is missing or shorter than two characters are
							// skipped. setBoxType is called for each qualifying box, so with
							// several boxes the paragraph keeps the last box's type, while content
							// items from all boxes collect in one list.
							if (boxContent.has("boxtype") && boxContent.getString("boxtype").length() > 1) {
								paragraph.setBoxType(boxContent.getString("boxtype"));
								if (boxContent.has("boxcontent")) {
									JSONArray contentItem = boxContent.getJSONArray("boxcontent");
									for (int j = 0; j < contentItem.length(); j++) {
										if (!contentItem.isNull(j)) {
											JSONObject item = contentItem.getJSONObject(j);
											// Runs once per content item on the integer that
											// Paragraph derives from the box type string; 6 and 7
											// are both parsed as plain stories, 9 adds nothing,
											// and any other value, such as 8, logs one line per
											// item and adds nothing.
											switch (paragraph.getBoxType()) {
												case 1 : {
													paragraph.addContentItem(BasicHandler.extractVideo(item));
													break;
												}
												case 2 : {
													paragraph.addContentItem(BasicHandler.extractAudio(item));
													break;
												}
												case 3 : {
													paragraph.addContentItem(BasicHandler.extractImageGallery(item));
													break;
												}
												case 4 : {
													paragraph.addContentItem(extractBoxList(item));
													break;
												}
												case 5 : {
													paragraph.addContentItem(BasicHandler.extractLinkBox(item));
													break;
												}
												case 6 : {
													paragraph.addContentItem(BasicHandler.extractSingleStory(false, item));
													break;
												}
												case 7 : {
													paragraph.addContentItem(BasicHandler.extractSingleStory(false, item));
													break;
												}
												case 9 : {
													// 이 박스 타입은 무시한다.
													break;
												}
												default : {
													Log.i("FileLogger", "ArtikelParser BoxType not handled: " + paragraph.getBoxStyleType());
												}
											}
										}
									}
								}
							}
						}
					}
				}

				return paragraph;
			}

		} catch (Exception e) {
		}

		return null;
	}

	private static BoxList extractBoxList(JSONObject _json) {
		try {
			// Only objects whose type is exactly box are converted; any other object, a null
			// argument or a parse exception gives null.
			if (_json != null && _json.has("type") && (_json.getString("type").equals("box"))) {

				BoxList boxList = new BoxList();

				if (_json.has("details") && !(_json.getString("details").equals("null"))) {
					boxList.setDetailsURL(_json.getString("details"));
				} else {
					boxList.setDetailsURL(" ");
				}

				if (_json.has("date") && !(_json.getString("date").equals("null"))) {
					boxList.setDate(_json.getString("date"));
				} else {
					boxList.setDate(" ");
				}

				if (_json.has("title") && !(_json.getString("title").equals("null"))) {
					boxList.setTitle(_json.getString("title"));
				} else {
					boxList.setTitle(" ");
				}

				if (_json.has("headline") && !(_json.getString("headline").equals("null"))) {
					boxList.setHeadline(_json.getString("headline"));
				} else {
					boxList.setHeadline(" ");
				}

				if (_json.has("shorttext") && !(_json.getString("shorttext").equals("null"))) {
					boxList.setShortTitle(_json.getString("shorttext"));
				} else {
					boxList.setShortTitle(" ");
				}

				if (_json.has("author") && !(_json.getString("author").equals("null"))) {
					boxList.setAuthor(_json.getString("author"));
				} else {
					boxList.setAuthor(" ");
				}

				// A non-array images value throws, and the catch then turns the whole box into
				// null.
				if (_json.has("images")) {
					JSONArray images = _json.getJSONArray("images");
					boxList.addImageList(BasicHandler.extractImages(images));
				}

				return boxList;
			}

		} catch (Exception e) {
		}

		return null;
	}
}
