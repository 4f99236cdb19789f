/*
 * Wraps one SQLite database holding four tables: polls, pushservice, articles and ratedarticles.
 * getInstance returns a process-wide instance that opens the database through the inner helper.
 * The helper creates the tables on first use and drops and recreates all of them when the version
 * number changes. Insert methods first query for an existing row and insert only when none is
 * found; lookup methods report presence or a stored value. All methods share one cursor field and
 * one statement field, reassigned on each call, so calls must not overlap across threads.
 */
package de.obvovan.tagesschau.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import de.obvovan.tagesschau.util.SavedArticle;

import java.util.ArrayList;

public class DatabaseCore {

	/**
	 * Created on the first getInstance call with that call's Context, and reused afterwards.
	 */
	private static DatabaseCore mInstance;

	//Connection to db
	private SQLiteDatabase mDB = null;
	/**
	 * Reused by every insert method: it is closed before being recompiled and stays open after the
	 * last call.
	 */
	private SQLiteStatement mStmt;
	private Cursor mCursor;
	
	private final String mDBName = "tagesschau.db";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade, which deletes every stored row.
	 */
	private final int mDBVersion = 80;
	
	public DatabaseCore(Context _c) {
		
		DatabaseHelper dbHelper = new DatabaseHelper(_c, mDBName, null, mDBVersion);
		// If a writable handle can't be opened, a read-only one is used instead.
		try {
			this.mDB = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {			
			this.mDB = dbHelper.getReadableDatabase();
		}
		
	}

	public static DatabaseCore getInstance(Context _c) {

		if(mInstance == null) {
			mInstance = new DatabaseCore(_c);
		}
		
		return mInstance;
	}
	
	/**
	 * Returns the new row id, or -1 when an argument is null or the pair of id and date is already
	 * stored.
	 */
	public long insertPollContent(String _sophoraID, String _pollDate) {
		
		long result = -1;
		
		if (_sophoraID != null && _pollDate != null) {
			
			//check if sophora id allready exists in database
			
			mCursor = this.mDB.rawQuery( PollsTbl.STMT_SELECT_SINGLE_POLL, new String[] { _sophoraID, _pollDate });
			
			// The match is on id and date together, so the same id with a new date inserts another
			// row.
			if ( mCursor.getCount() < 1 ) {
				//no row in database => insert row
				
				if (mStmt != null) {
					// Releases the previous statement before it is replaced.
					mStmt.close();
				}
				
				mStmt = this.mDB.compileStatement(
						PollsTbl.STMT_INSERT 
						);
		
				mStmt.bindString(1, String.valueOf(_sophoraID));
				mStmt.bindString(2, String.valueOf(_pollDate));
				
				result = mStmt.executeInsert();
			}
							
			mCursor.close();
		}
		
		return result;
	}
	
	public boolean getPollsTableContainsSophoraId(String _sophoraId, String _pollDate) {
		// Starts true, so null arguments report the id as present.
		boolean containsId  = true;
		
			if (_sophoraId != null && _pollDate != null) {		
				
				mCursor = this.mDB.rawQuery(PollsTbl.STMT_SELECT_SINGLE_POLL, new String[]{_sophoraId,_pollDate});
				
				if ( mCursor.getCount() < 1 ) {
					//hasn't row => containsId = false
					containsId = false;
				}
								
				mCursor.close();
			}
		    	
		return containsId;
	}
	
	/**
	 * Works like insertPollContent but also clears the bound values after inserting.
	 */
	public long insertPushContent(String _sophoraID, String _pushDate) {
		
		long result = -1;
						
		if (_sophoraID != null && _pushDate != null) {		
			//check if sophora id allready exists in database

			mCursor = this.mDB.rawQuery(PushTbl.STMT_SELECT_SINGLE_PUSH, new String[] { _sophoraID, _pushDate });

			if ( mCursor.getCount() < 1 ) {
				//no row in database => insert row
				
				if (mStmt != null) {
					mStmt.close();
				}
				mStmt = this.mDB.compileStatement( PushTbl.STMT_INSERT );

				mStmt.bindString(1, String.valueOf(_sophoraID));
				mStmt.bindString(2, String.valueOf(_pushDate));
				
				result = mStmt.executeInsert();
				
				if (mStmt != null) {
					mStmt.clearBindings();
				}

			}
							
			mCursor.close();
		}
		
		
		return result;
	}
	
	public boolean getPushTableContainsSophoraId(String _sophoraId, String _pollDate) {
		boolean containsId  = true;
		
			if (_sophoraId != null && _pollDate != null) {		
				
				mCursor = this.mDB.rawQuery(PushTbl.STMT_SELECT_SINGLE_PUSH, new String[]{_sophoraId,_pollDate});
				
				if ( mCursor.getCount() < 1 ) {
					//hasn't row => containsId = false
					containsId = false;
				}
								
				mCursor.close();
			}
		    	
		return containsId;
	}
		
	public long insertArticleContent 
							( 	String _date, String _topline, String _headline, 
								String _shorttext, String _imageurl, String _detailsurl 
							) {

		// There is no null check here, and bindString and rawQuery arguments must be non-null or
		// the Android calls throw IllegalArgumentException. Returns -1 when the headline is
		// already saved, else the new row id.
		long result = -1;

		//check if headline is already saved
		mCursor = mDB.rawQuery( ArticleTbl.STMST_SELECT_BY_HEADLINE, new String[] { _headline } );
		
		if ( mCursor.getCount() < 1) {
			if (mStmt != null) {
				mStmt.close();
			}
			
			mStmt = mDB.compileStatement(
					ArticleTbl.STMT_INSERT 
					); 


			mStmt.bindString(1, _date );
			mStmt.bindString(2, _topline );
			mStmt.bindString(3, _headline );
			mStmt.bindString(4, _shorttext );				
			mStmt.bindString(5, _imageurl );
			mStmt.bindString(6, _detailsurl );

			result = mStmt.executeInsert();
			
			if (mStmt != null) {
				mStmt.clearBindings();
			}
			
		}
	
		mCursor.close();
		
		return result;
	}
		
	public ArrayList<SavedArticle> getArticles() {
		
		// Stays null when the table is empty, so callers get null rather than an empty list.
		ArrayList<SavedArticle> result = null;
					
		mCursor = this.mDB.rawQuery( ArticleTbl.STMT_SELECT_ALL, null );
				
		if ( mCursor.getCount() > 0 ) {			
			
			result = new ArrayList<SavedArticle>( mCursor.getCount() );
			
			while( mCursor.moveToNext() ) {
				
				// Columns are looked up by name, so they must match the ArticleTbl constants.
				SavedArticle article = new SavedArticle( mCursor.getString( mCursor.getColumnIndex( ArticleTbl.ID ) ) );
				article.setDateString(mCursor.getString( mCursor.getColumnIndex( ArticleTbl.DATE ) ));								
				article.setTopline( mCursor.getString( mCursor.getColumnIndex( ArticleTbl.TOPLINE ) ) );
				article.setHeadline( mCursor.getString( mCursor.getColumnIndex( ArticleTbl.HEADLINE ) ) );
				article.setShortText( mCursor.getString( mCursor.getColumnIndex( ArticleTbl.TEXT ) ) );
				article.setImageURL( mCursor.getString( mCursor.getColumnIndex( ArticleTbl.IMAGE_URL ) ) );
				article.setDetailsURL( mCursor.getString( mCursor.getColumnIndex( ArticleTbl.LINK ) ) );
				
				result.add(article);
			}
			
		}
				
		mCursor.close();
		
		return result;
	}
	
	public void deleteArticleByID(String _id) {
		
		// Appending "?" turns the prefix into a parameterised statement with the id bound as an
		// argument.
		this.mDB.execSQL( ArticleTbl.STMT_DELETE_BY_ID + "?", new Object[] { _id } );			
		
	}
	
	/**
	 * Stores at most one rating per nid: a second call for the same nid returns -1 and leaves the
	 * first rating unchanged.
	 */
	public long insertArticleRating(String _nid, float _rating) {
		
		long result = -1;
								
		if ( _nid != null ) {		
			
			//check if nid allready exists in database
			
			mCursor = this.mDB.rawQuery( 
					"SELECT nid,rated FROM ratedarticles WHERE nid=?", 
					new String[] { _nid });
			
			if ( mCursor.getCount() < 1 ) {
				//no row in database => insert row
				
				if (mStmt != null) {
					mStmt.close();
				}
				
				mStmt = mDB.compileStatement(
						"INSERT INTO ratedarticles (id,nid,rated) VALUES (NULL,?,?)");
		
				mStmt.bindString(1, String.valueOf(_nid));
				// The float is stored as a double in the rated column.
				mStmt.bindDouble(2, _rating);
				
				result = mStmt.executeInsert();
				
				if (mStmt != null) {
					mStmt.clearBindings();
				}
			}
							
			mCursor.close();
		}
		
		return result;
	}
	
	public boolean getArticleRatingContains (String _nid) {

		// Starts true, so a null nid counts as already rated.
		boolean result = true;

		if ( _nid != null ) {		

			mCursor = this.mDB.rawQuery( "SELECT nid,rated FROM ratedarticles WHERE nid=?", new String[] { _nid } );

			if ( mCursor.getCount() < 1 ) {			
				result = false;
			}

			mCursor.close();
		}

		return result;

	}
	
	/**
	 * fehlerindikator -1 wird zurückgegeben, wenn kein wert in der db gespeichert ist
	 */
	public float getArticleRatingByNid (String _nid) {
		
		float result = -1f;
								
		if ( _nid != null ) {		

			mCursor = this.mDB.rawQuery( "SELECT nid,rated FROM ratedarticles WHERE nid=?", new String[] { _nid });

			if ( mCursor.getCount() > 0 ) {
				mCursor.moveToFirst();
				// Only the first matching row is read.
				result = mCursor.getFloat( mCursor.getColumnIndex( "rated" ) );
			}

			mCursor.close();
		}
		
		return result;
		
	}
	
	public void deleteAllRecords() {
		StringBuilder sql = new StringBuilder();
		
		try {
			
			// Rows are deleted first. Removing the sqlite_sequence entries then restarts each
			// autoincrement id at 1, and VACUUM shrinks the file. An SQLException at any step
			// silently skips the remaining steps.
			sql.append( "DELETE FROM polls" );
			mDB.execSQL(sql.toString());
			
			sql = null;
			sql = new StringBuilder();
			sql.append( "DELETE FROM articles" );
			mDB.execSQL(sql.toString());
			
			sql = null;
			sql = new StringBuilder();
			sql.append( "DELETE FROM pushservice" );
			mDB.execSQL(sql.toString());
			
			sql = null;
			sql = new StringBuilder();
			sql.append( "DELETE FROM ratedarticles" );
			mDB.execSQL(sql.toString());
			
			sql = null;
			sql = new StringBuilder();
			sql.append( "DELETE FROM sqlite_sequence WHERE NAME='polls'" );
			mDB.execSQL(sql.toString());
			
			sql = null;
			sql = new StringBuilder();
			sql.append( "DELETE FROM sqlite_sequence WHERE NAME='pushservice'" );
			mDB.execSQL(sql.toString());
			
			sql = null;
			sql = new StringBuilder();
			sql.append( "DELETE FROM sqlite_sequence WHERE NAME='articles'" );
			mDB.execSQL(sql.toString());
			
			sql = null;
			sql = new StringBuilder();
			sql.append( "DELETE FROM sqlite_sequence WHERE NAME='ratedarticles'" );
			mDB.execSQL(sql.toString());
			
			sql = null;
			sql = new StringBuilder().append("VACUUM");
			mDB.execSQL(sql.toString());
			
		} catch (SQLException e) {
			
		}
	}
	
	/**
	 * Unlike deleteAllRecords, these methods do not catch SQLException, so a failure reaches the
	 * caller.
	 */
	public void deleteAllPollContent () {		
		this.mDB.execSQL("DELETE FROM polls");		
		this.mDB.execSQL("DELETE FROM sqlite_sequence WHERE NAME='polls'");
		this.mDB.execSQL("VACUUM");
	}
	
	public void deleteAllArticleContent () {		
		this.mDB.execSQL("DELETE FROM articles");
		this.mDB.execSQL("DELETE FROM sqlite_sequence WHERE NAME='articles'");
		this.mDB.execSQL("VACUUM");
	}
	
	public void deleteAllPushContent () {		
		this.mDB.execSQL("DELETE FROM pushservice");
		this.mDB.execSQL("DELETE FROM sqlite_sequence WHERE NAME='pushservice'");
		this.mDB.execSQL("VACUUM");
	}
	
	public void closeDB () {
		
		// getInstance keeps returning this instance afterwards, with its closed handle.
		mDB.close();
	}
	 
	/**
	 * Closes the handle, when one exists, once the garbage collector finalizes the instance.
	 */
	@Override
	protected void finalize() throws Throwable {
		
		//close db
		if (mDB != null) {		
			mDB.close();
		}
		
		super.finalize();
	}
	
	/**
	 * Inner helper given the name and version. SQLiteOpenHelper calls onCreate for a new database
	 * file and onUpgrade when the stored version is lower.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
				
		private boolean m_dbWasNewlyCreated = false;
		
		public DatabaseHelper(Context _c, String _dbName, SQLiteDatabase.CursorFactory _factory, int _version) {
			super(_c, _dbName, _factory, _version);			
		}		
		
		@Override
		public void onCreate(SQLiteDatabase _db) {
			
		    	
			// Only the four create statements run; the STMT_INDEX statements of PollsTbl and
			// PushTbl are not executed here.
			_db.execSQL(PollsTbl.SQL_CREATE);
	    	_db.execSQL(ArticleTbl.SQL_CREATE);		
	    	_db.execSQL(PushTbl.SQL_CREATE);		    	
	    	_db.execSQL("create table ratedarticles (id integer primary key autoincrement, nid TEXT, rated double);");		    	
		    	
	    	// Also set after an upgrade, since onUpgrade calls onCreate.
	    	m_dbWasNewlyCreated = true;
	    	
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			
			// All data is dropped regardless of the old version, then onCreate rebuilds the empty
			// tables.
			_db.execSQL("DROP TABLE IF EXISTS polls");
			_db.execSQL("DROP TABLE IF EXISTS articles");		
			_db.execSQL("DROP TABLE IF EXISTS pushservice");			
			_db.execSQL("DROP TABLE IF EXISTS ratedarticles");
			
			onCreate(  _db );
			
		}

		public boolean getDbWasNewlyCreated() {
			return m_dbWasNewlyCreated;
		}
		
		
	}
	
}
