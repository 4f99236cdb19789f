/*
 * Names the columns and SQL text of the pushservice table, which has the same layout as the polls
 * table.
 */
package de.obvovan.tagesschau.db;

public interface PushTbl {
	public static final String TABLE_NAME = "pushservice";
	public static final String ID = "id";
	public static final String SOPHORA_ID = "sophora";
	public static final String PUSH_DATE = "date";
	
	public static final String SQL_CREATE = "create table pushservice (id integer primary key autoincrement, " 
														 + "sophora TEXT, "
														 + "date TEXT" 
														 +");";
	
	public static final String STMT_SELECT_SINGLE_PUSH = "SELECT sophora,date FROM pushservice WHERE sophora=? AND date=?";
	public static final String STMT_INSERT = "INSERT INTO pushservice (id,sophora,date) VALUES (NULL,?,?)";
	/**
	 * Builds a composite index over sophora and date, the two columns the single-push lookup
	 * filters on.
	 */
	public static final String STMT_INDEX = "CREATE INDEX ipushservice ON pushservice(sophora,date)"; 
	
	
}
