/*
 * Names the ratedarticles table, its three columns and its SQL strings, which map an article nid
 * to a rating stored as a double; each statement is assembled from the column constants.
 */
package de.obvovan.tagesschau.db;

/**
 * Interface for table ratedarticles.
 * Defines all parameters and SQL statements to handle this table.
 */
public interface RatedArticles {

	final String TABLE_NAME = "ratedarticles";
	final String ID = "id";
	final String ARTICLE_NID = "nid";
	final String RATING = "rated";
    final String STMT_SELECT_SINGLE_ARTICLE = "SELECT " + ARTICLE_NID + "," + RATING + " FROM " + TABLE_NAME + " WHERE " + ARTICLE_NID + "=?";
    /**
     * Binding NULL to the id lets the autoincrement key assign it; the two placeholders take nid,
     * then rating.
     */
    final String STMT_INSERT = "INSERT INTO " + TABLE_NAME + " (" + ID + "," + ARTICLE_NID + "," + RATING + ") " + "VALUES (NULL,?,?)";
    final String STMT_INDEX = "CREATE INDEX i" + TABLE_NAME + " ON " + TABLE_NAME + "(" + ARTICLE_NID + ")";
	final String SQL_CREATE = "create table " +
	        			TABLE_NAME + " (" +
						ID + " integer primary key autoincrement, " +
						ARTICLE_NID + " TEXT, " +
						RATING + " double);";

}
