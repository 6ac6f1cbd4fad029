/*
 * Keeps one SQLiteOpenHelper for the current application. It rebuilds the helper when
 * CommonApp.application changes. getAll, add and delete each go through the database property, and
 * the first open creates the table.
 */
package storage

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.common.CommonApp
import model.GreetingMessage

/** The user's auto greetings, kept on the device (SQLite) in the order they were added. */
object GreetingRepository {
    private var helper: Helper? = null

    /**
     * The helper is rebuilt when the application differs by identity, e.g. a new Application
     * object, so an old context is dropped.
     */
    private val database: SQLiteDatabase
        get() = (helper?.takeIf { it.app === CommonApp.application } ?: Helper(CommonApp.application).also { helper = it }).writableDatabase

    private class Helper(val app: Application) : SQLiteOpenHelper(app, "greetings.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE greeting (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT NOT NULL)")
        }

        /**
         * Empty; with version 1 no upgrade path runs.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * Rows come in id order, which AUTOINCREMENT makes insertion order. The sequence stops at the
     * first null, once the cursor runs out, and use closes the cursor.
     */
    fun getAll(): List<GreetingMessage> = database.rawQuery("SELECT id, text FROM greeting ORDER BY id", null).use { cursor ->
        generateSequence { if (cursor.moveToNext()) GreetingMessage(cursor.getLong(0), cursor.getString(1)) else null }.toList()
    }

    fun add(text: String) {
        database.insert("greeting", null, ContentValues().apply { put("text", text) })
    }

    fun delete(id: Long) {
        database.delete("greeting", "id = ?", arrayOf(id.toString()))
    }
}
