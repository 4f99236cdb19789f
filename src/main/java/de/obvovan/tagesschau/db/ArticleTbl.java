/*
 * Names the columns and SQL text of the saved-articles table used by DatabaseCore.
 */
package de.obvovan.tagesschau.db;

public interface ArticleTbl {
	public static final String TABLE_NAME = "articles";	
	public static final String ID = "id";
	public static final String DATE = "date";
	public static final String TOPLINE = "topline";
	public static final String HEADLINE = "headline";
	public static final String TEXT = "shortText";
	public static final String IMAGE_URL = "imageUrl";
	public static final String LINK = "detailsUrl";
	
	public static final String SQL_CREATE = "create table articles (id integer primary key autoincrement, " 
														 + "date TEXT, "
														 + "topline TEXT, "
														 + "headline TEXT, "
														 + "shortText TEXT, "
														 + "imageUrl TEXT, "
														 + "detailsUrl TEXT);";
	
	/**
	 * NULL for id lets the autoincrement key assign it. The six placeholders are bound in the
	 * order date, topline, headline, shortText, imageUrl, detailsUrl.
	 */
	public static final String STMT_INSERT = "INSERT INTO articles (id,date,topline,headline,shortText,imageUrl,detailsUrl) VALUES (NULL,?,?,?,?,?,?)";
	/**
	 * Ends at "id=", so the caller appends "?" and passes the id as a bound argument.
	 */
	public static final String STMT_DELETE_BY_ID = "DELETE FROM articles WHERE id=";
	public static final String STMT_DELETE_BY_HEADLINE = "DELETE FROM articles WHERE headline=?";
	public static final String STMT_SELECT_ALL = "SELECT * FROM articles";
	/**
	 * Used to check whether a headline is already saved before inserting.
	 */
	public static final String STMST_SELECT_BY_HEADLINE = "SELECT id FROM articles WHERE headline=?";
	
}
