/*
 * Names the columns and SQL text of the polls table, which records sophora ids together with a
 * date.
 */
package de.obvovan.tagesschau.db;

public interface PollsTbl {
	
	public static final String TABLE_NAME = "polls";
	public static final String ID = "id";
	public static final String SOPHORA_ID = "sophora";
	public static final String POLL_DATE = "date";
	
	
	public static final String SQL_CREATE = "create table polls (id integer primary key autoincrement, " 
														 + "sophora TEXT, "
														 + "date TEXT" 
														 +");";
	
	/**
	 * Matches on both columns, so DatabaseCore treats a sophora id with a new date as a new row.
	 */
	public static final String STMT_SELECT_SINGLE_POLL = "SELECT sophora,date FROM polls WHERE sophora=? AND date=?";
	public static final String STMT_INSERT = "INSERT INTO polls (id,sophora,date) VALUES (NULL,?,?)";
	public static final String STMT_INDEX = "CREATE INDEX ipolls ON polls(sophora,date)"; 
	
}
