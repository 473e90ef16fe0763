/*
 * SQL text helpers for the kid data tables.
 */
package com.dorlebex.db;

import android.database.DatabaseUtils;

import java.util.List;

public class SQLKidDataStatementsUtils {

	/** A parenthesised list of SQL string literals for an IN clause, e.g. ('a','b'); () when empty. */
	public static String getInStatementFromList(List<String> values) {
		StringBuilder in = new StringBuilder("(");
		for (int i = 0; values != null && i < values.size(); i++) {
			if (i > 0) {
				in.append(',');
			}
			in.append(DatabaseUtils.sqlEscapeString(String.valueOf(values.get(i))));
		}
		return in.append(')').toString();
	}
}
