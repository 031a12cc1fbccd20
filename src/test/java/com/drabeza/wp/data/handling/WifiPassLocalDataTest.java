package com.drabeza.wp.data.handling;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeza.wp.WifiPass;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiPassLocalDataTest {

    @Test
    public void theDatabaseHoldsTheTablesOfEveryModule() {
        SQLiteDatabase db = WifiPass.getInstance().getLocalData().getDatabaseSQL().getReadableDatabase();
        Set<String> tables = new HashSet<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();

        for (String table : new String[] {"network_pos", "networks", "notification", "passes", "passes_cache"}) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }
    }
}
