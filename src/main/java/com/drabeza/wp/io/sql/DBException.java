/*
 * Checked database failure; the SQLException constructor keeps the original as cause and reuses
 * its message.
 */
package com.drabeza.wp.io.sql;

import android.database.SQLException;

public class DBException extends Exception {

	private static final long serialVersionUID = 8811686164170021124L;

	public DBException(String msg) {
        super(msg);
    }

	public DBException(SQLException e) {
		super(e.getMessage(), e);
	}
}
