/*
 * Holds the parts of one insert, update, delete or select statement and renders them as SQL text.
 * Each prepareFor call first clears every field, stores its own parts, creates a fresh SQLResult
 * and validates through checkParams. checkParams throws on bad input and leaves isPrepared false,
 * so a single instance can be reused by calling another prepare method. toString validates again
 * and builds the text, filling ? placeholders with argument values through
 * XinydUtils.replaceQuestionMark.
 */
package com.bravalio.platform.android.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.Map;
import java.util.Set;

public final class SQL
{
	public static final String TYPE_INSERT = "insert";
	public static final String TYPE_UPDATE = "update";
	public static final String TYPE_DELETE = "delete";
	public static final String TYPE_SELECT = "select";

	private String type = "";

	private String tableName = "";

	private ContentValues contentValues = null;

	private String whereClause = "";
	
	private String[] whereArgs = null;

	private String[] columns = null;
	
	private String selection = "";
	
	private String[] selectionArgs = null;
	
	/**
	 * Set true only by a successful checkParams and cleared by resetFields.
	 */
	private boolean isPrepared = false;
	
	/**
	 * A new SQLResult is created on every prepare, so results from an earlier statement are not
	 * kept.
	 */
	private SQLResult sqlResult = null;

	// prepare exesql mode
	public void prepareForInsert(String tableName, ContentValues contentValues) throws XinydDBException
	{
		// Resetting first stops parts of a previous statement, such as select columns, from
		// carrying into this one.
		resetFields();
		this.type = TYPE_INSERT;
		this.tableName = tableName;
		this.contentValues = contentValues;
		sqlResult = new SQLResult();
		checkParams();
	}

	public void prepareForUpdate(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) throws XinydDBException
	{
		resetFields();
		this.type = TYPE_UPDATE;
		this.tableName = tableName;
		this.contentValues = contentValues;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
		sqlResult = new SQLResult();
		checkParams();
	}

	public void prepareForDelete(String tableName, String whereClause, String[] whereArgs) throws XinydDBException
	{
		resetFields();
		this.type = TYPE_DELETE;

		this.tableName = tableName;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
		sqlResult = new SQLResult();
		checkParams();
	}

	public void prepareForSelect(String tableName, String[] columns, String selection, String[] selectionArgs) throws XinydDBException
	{
		resetFields();
		this.type = TYPE_SELECT;
		this.tableName = tableName;
		this.columns = columns;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		sqlResult = new SQLResult();
		checkParams();
	}

	public String getType()
	{
		return type;
	}

	public String getTableName()
	{
		return tableName;
	}

	public ContentValues getContentValues()
	{
		return contentValues;
	}

	public String getWhereClause()
	{
		return whereClause;
	}

	public String[] getWhereArgs()
	{
		return whereArgs;
	}

	public String[] getColumns()
	{
		return columns;
	}

	public String getSelection()
	{
		return selection;
	}

	public String[] getSelectionArgs()
	{
		return selectionArgs;
	}

	public boolean isPrepared()
	{
		return isPrepared;
	}
	
	public SQLResult getSqlResult()
	{
		return sqlResult;
	}
	
	private void resetFields()
	{
		this.type = "";
		this.tableName = "";
		this.contentValues = null;
		this.whereClause = "";
		this.whereArgs = null;
		this.columns = null;
		this.selection = "";
		this.selectionArgs = null;
		this.isPrepared = false;
		this.sqlResult = null;
	}

	/**
	 * Type and tableName must be non-empty, and insert and update need at least one ContentValues
	 * entry. Delete and select pass with no where clause at all.
	 */
	private void checkParams() throws XinydDBException
	{
		if (TextUtils.isEmpty(type))
		{
			throw new XinydDBException("SQL:You are not prepared!");
		}
		else
		{
			if (TextUtils.isEmpty(tableName))
			{
				throw new XinydDBException("SQL tableName is empty");
			}
			else
			{
				switch (type)
				{
				case TYPE_INSERT:
					if (contentValues == null || contentValues.size() == 0)
					{
						throw new XinydDBException("insert-contentValues is empty");
					}
					else
					{
						isPrepared = true;
					}
					break;
				case TYPE_UPDATE:
					if (contentValues == null || contentValues.size() == 0)
					{
						throw new XinydDBException("update-contentValues is empty");
					}
					else
					{
						isPrepared = true;
					}
					break;
				case TYPE_DELETE:
					isPrepared = true;
					break;
				case TYPE_SELECT:
					isPrepared = true;
					break;
				default:
					throw new XinydDBException("SQL type mismactch");
				}
			}
		}
	}

	/**
	 * On failed validation this returns an empty string instead of throwing.
	 */
	public String toString()
	{
		try
		{
			checkParams();
		}
		catch (XinydDBException e)
		{
			XinydUtils.logE("check params failed");
			return "";
		}
		switch (type)
		{
		case TYPE_INSERT: // " INSERT INTO login_log ('_visit_time','sdk_version','user_id') VALUES ('1111'," + "' ','asdfasdf12')";
			StringBuffer key = new StringBuffer();
			StringBuffer value = new StringBuffer();
			boolean first = true;

			StringBuffer sbIn = new StringBuffer();
			sbIn.append("INSERT INTO " + tableName);

			// Keys are wrapped in single quotes, as are String values; other values are appended
			// in their string form. Example: name="a", age=3 gives INSERT INTO t ( 'name' , 'age'
			// ) VALUES ( 'a' , 3 ) ; with columns in the set's iteration order.
			Set<Map.Entry<String, Object>> set = contentValues.valueSet();

			if (set == null)
			{
				XinydUtils.logE("get set from contentValues failed");
				return "";
			}
			else
			{
				for (Map.Entry<String, Object> entry : set)
				{
					if (!first)
					{
						key.append(" , ");
						value.append(" , ");
					}
					else
					{
						first = false;
					}
					key.append("'" + entry.getKey() + "'");
					value.append(entry.getValue() instanceof String ? "'" + entry.getValue() + "'" : entry.getValue());
				}

				sbIn.append(" ( " + key.toString() + " ) VALUES ( " + value.toString() + " ) ;");

				return sbIn.toString();
			}

		case TYPE_UPDATE: // UPDATE login_log SET sdk_version = 111 WHERE id = 13;
			boolean firstInUpdate = true;

			StringBuffer sbUp = new StringBuffer();
			sbUp.append("UPDATE " + tableName + " SET ");

			Set<Map.Entry<String, Object>> setUp = contentValues.valueSet();

			if (setUp == null)
			{
				XinydUtils.logE("get set from contentValues failed");
				return "";
			}
			else
			{
				for (Map.Entry<String, Object> entry : setUp)
				{
					if (!firstInUpdate)
					{
						sbUp.append(" , ");
					}
					else
					{
						firstInUpdate = false;
					}

					// Update keys are written without quotes, unlike insert keys.
					sbUp.append(entry.getKey() + " = ")
							.append(entry.getValue() instanceof String ? "'" + entry.getValue() + "'" : entry.getValue());
				}
			}

			// WHERE is added only with a non-empty clause and at least one argument, so a clause
			// without arguments is dropped. If the substitution returns empty, the statement is
			// returned without WHERE or a trailing semicolon.
			if (!(TextUtils.isEmpty(whereClause) || whereArgs == null || whereArgs.length < 1))
			{
				String where = XinydUtils.replaceQuestionMark(whereClause, whereArgs);
				if (TextUtils.isEmpty(where))
					return sbUp.toString();
				else
					return sbUp.append(" WHERE ").append(where).append(";").toString();
			}

			return sbUp.toString();

		case TYPE_DELETE: //  DELETE FROM login_log WHERE id=264;
			StringBuffer sbDe = new StringBuffer();
			sbDe.append("DELETE FROM " + tableName);

			if (!(TextUtils.isEmpty(whereClause) || whereArgs == null || whereArgs.length < 1))
			{
				String where = XinydUtils.replaceQuestionMark(whereClause, whereArgs);
				if (TextUtils.isEmpty(where))
					return sbDe.toString();
				else
					return sbDe.append(" WHERE ").append(where).append(";").toString();
			}

			return sbDe.toString();

		case TYPE_SELECT: //  "SELECT _visit_time,heartbeat_time,user_id,user_type,game_id,device_id,sdk_version,game_version,position FROM login_log WHERE id > 1"
			boolean firstInSelect = true;
			StringBuffer sbSe = new StringBuffer();
			sbSe.append("SELECT");
			// Columns are joined by commas after one leading space; null or empty columns select
			// *. Example: {a,b} on table t gives SELECT a,b FROM t.
			if (!(columns == null || columns.length < 1))
			{
				for (String tmp : columns)
				{
					if (!firstInSelect)
					{
						tmp = "," + tmp;
					}
					else
					{
						firstInSelect = false;
						tmp = " " + tmp;
					}
					sbSe.append(tmp);
				}
			}
			else
			{
				sbSe.append(" *");
			}
			sbSe.append(" FROM " + tableName);

			if (!(TextUtils.isEmpty(selection) || selectionArgs == null || selectionArgs.length < 1))
			{
				String where = XinydUtils.replaceQuestionMark(selection, selectionArgs);
				if (TextUtils.isEmpty(where))
					return sbSe.toString();
				else
					return sbSe.append(" WHERE ").append(where).append(";").toString();
			}
			return sbSe.toString();
		// checkParams has already thrown for any other type, so this branch follows only the
		// earlier return paths.
		default:
			return "SQL:You are not prepared!";
		}

	}

}
