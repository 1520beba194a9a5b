/*
 * Keeps an on-device SQLite store with three tables: a scoped cache, per-tenant domain snapshots
 * and a sync queue. Cache rows are written by saveEntry, read by loadEntry and trimmed by
 * pruneCache. Snapshots follow the same replace-on-save, single-row lookup pattern. Each
 * getReadableDatabase or getWritableDatabase call may first run onConfigure and then onCreate or
 * onUpgrade. No method here reads or writes sync_queue.
 */
package com.cyravel.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NativeLocalDatabase extends SQLiteOpenHelper {
    public NativeLocalDatabase(final Context context) {
        // Version 2 sends new installs through onCreate and version-1 databases through onUpgrade.
        super(context.getApplicationContext(), "ubuzima_stage6_native_cache.db", null, 2);
    }

    @Override
    public void onConfigure(final SQLiteDatabase db) {
        super.onConfigure(db);
        // Both settings are per connection, so they belong here, before any schema callback;
        // write-ahead logging lets readers proceed while a write is open.
        db.setForeignKeyConstraintsEnabled(true);
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Without IF NOT EXISTS this only runs on a fresh file. A version-1 database keeps its
        // existing cache_entries and rows, because onUpgrade never touches them.
        db.execSQL("""
            CREATE TABLE cache_entries (
                scope TEXT NOT NULL,
                cache_key TEXT NOT NULL,
                payload TEXT NOT NULL,
                saved_at INTEGER NOT NULL,
                expires_at INTEGER NOT NULL,
                stale_until INTEGER NOT NULL,
                PRIMARY KEY (scope, cache_key)
            )""");
        // saved_at serves the newest-first ordering in pruneCache, and stale_until serves its
        // expiry delete.
        db.execSQL("CREATE INDEX idx_cache_entries_saved_at ON cache_entries(saved_at)");
        db.execSQL("CREATE INDEX idx_cache_entries_stale_until ON cache_entries(stale_until)");
        // The domain_snapshots and sync_queue statements are repeated in onUpgrade, so a change to
        // one copy needs the same change in the other, or new and upgraded installs will differ.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS domain_snapshots (
                scope TEXT NOT NULL,
                tenant_key TEXT NOT NULL,
                record_key TEXT NOT NULL,
                payload TEXT NOT NULL,
                saved_at INTEGER NOT NULL,
                expires_at INTEGER NOT NULL,
                stale_until INTEGER NOT NULL,
                sync_status TEXT NOT NULL,
                PRIMARY KEY (scope, tenant_key, record_key)
            )""");
        db.execSQL("""
            CREATE INDEX IF NOT EXISTS idx_domain_snapshots_freshness
            ON domain_snapshots(scope, tenant_key, expires_at)""");
        // New rows start as 'pending' with attempt_count 0; AUTOINCREMENT stops ids from being
        // reused after deletes.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS sync_queue (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                tenant_key TEXT NOT NULL,
                domain TEXT NOT NULL,
                operation TEXT NOT NULL,
                local_reference TEXT NOT NULL,
                payload TEXT NOT NULL,
                created_at INTEGER NOT NULL,
                attempt_count INTEGER NOT NULL DEFAULT 0,
                last_attempt_at INTEGER,
                last_error TEXT,
                state TEXT NOT NULL DEFAULT 'pending'
            )""");
        db.execSQL("""
            CREATE INDEX IF NOT EXISTS idx_sync_queue_pending
            ON sync_queue(state, created_at)""");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only a version-1 database changes: oldVersion 1 runs the statements below, and version 2
        // or later returns untouched.
        if (oldVersion >= 2) {
            return;
        }
        // IF NOT EXISTS leaves an existing table and its rows in place.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS domain_snapshots (
                scope TEXT NOT NULL,
                tenant_key TEXT NOT NULL,
                record_key TEXT NOT NULL,
                payload TEXT NOT NULL,
                saved_at INTEGER NOT NULL,
                expires_at INTEGER NOT NULL,
                stale_until INTEGER NOT NULL,
                sync_status TEXT NOT NULL,
                PRIMARY KEY (scope, tenant_key, record_key)
            )""");
        db.execSQL("""
            CREATE INDEX IF NOT EXISTS idx_domain_snapshots_freshness
            ON domain_snapshots(scope, tenant_key, expires_at)""");
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS sync_queue (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                tenant_key TEXT NOT NULL,
                domain TEXT NOT NULL,
                operation TEXT NOT NULL,
                local_reference TEXT NOT NULL,
                payload TEXT NOT NULL,
                created_at INTEGER NOT NULL,
                attempt_count INTEGER NOT NULL DEFAULT 0,
                last_attempt_at INTEGER,
                last_error TEXT,
                state TEXT NOT NULL DEFAULT 'pending'
            )""");
        db.execSQL("""
            CREATE INDEX IF NOT EXISTS idx_sync_queue_pending
            ON sync_queue(state, created_at)""");
    }

    public NativeCacheRecord loadEntry(final String scope, final String cacheKey) {
        // The primary key allows at most one match, and cursor indexes 0 to 3 follow the
        // projection order.
        try (Cursor cursor = getReadableDatabase().query(
            "cache_entries",
            new String[]{"payload", "saved_at", "expires_at", "stale_until"},
            "scope = ? AND cache_key = ?",
            new String[]{scope, cacheKey},
            null,
            null,
            null,
            "1"
        )) {
            // A missing pair yields null; stored times are not checked against the clock, so
            // expired rows still load until pruned.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new NativeCacheRecord(
                cursor.getString(0),
                cursor.getLong(1),
                cursor.getLong(2),
                cursor.getLong(3)
            );
        }
    }

    public void saveEntry(
        final String scope,
        final String cacheKey,
        final String encryptedPayload,
        final long savedAt,
        final long expiresAt,
        final long staleUntil
    ) {
        final var values = new ContentValues();
        values.put("scope", scope);
        values.put("cache_key", cacheKey);
        values.put("payload", encryptedPayload);
        values.put("saved_at", savedAt);
        values.put("expires_at", expiresAt);
        values.put("stale_until", staleUntil);
        // CONFLICT_REPLACE deletes any row with the same scope and cache_key before inserting, so
        // all six columns are overwritten.
        getWritableDatabase().insertWithOnConflict(
            "cache_entries",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    public void pruneCache(final long now) {
        // Expired rows go first, so the cap counts only live rows. The offset is
        // Math.min(Math.max(30, 1), 200) = 30, and LIMIT -1 OFFSET 30 selects every row after the
        // newest 30: with 45 left, the 15 oldest by saved_at go.
        final var db = getWritableDatabase();
        // The comparison is strict: with now 1000, a row with stale_until 999 is deleted but one
        // with 1000 stays.
        db.delete(
            "cache_entries",
            "stale_until < ?",
            new String[]{String.valueOf(now)}
        );
        // Keep only the 30 most recently saved entries.
        db.execSQL("DELETE FROM cache_entries\n"
            + "WHERE rowid IN (\n"
            + "    SELECT rowid\n"
            + "    FROM cache_entries\n"
            + "    ORDER BY saved_at DESC\n"
            + "    LIMIT -1 OFFSET " + Math.min(Math.max(30, 1), 200) + "\n"
            + ")");
    }

    public NativeDomainSnapshot loadDomainSnapshot(
        final String scope,
        final String tenantKey,
        final String recordKey
    ) {
        // Same as loadEntry but keyed by all three key columns; index 4 returns sync_status.
        try (Cursor cursor = getReadableDatabase().query(
            "domain_snapshots",
            new String[]{"payload", "saved_at", "expires_at", "stale_until", "sync_status"},
            "scope = ? AND tenant_key = ? AND record_key = ?",
            new String[]{scope, tenantKey, recordKey},
            null,
            null,
            null,
            "1"
        )) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new NativeDomainSnapshot(
                cursor.getString(0),
                cursor.getLong(1),
                cursor.getLong(2),
                cursor.getLong(3),
                cursor.getString(4)
            );
        }
    }

    public void saveDomainSnapshot(
        final String scope,
        final String tenantKey,
        final String recordKey,
        final String encryptedPayload,
        final long savedAt,
        final long expiresAt,
        final long staleUntil
    ) {
        final var values = new ContentValues();
        values.put("scope", scope);
        values.put("tenant_key", tenantKey);
        values.put("record_key", recordKey);
        values.put("payload", encryptedPayload);
        values.put("saved_at", savedAt);
        values.put("expires_at", expiresAt);
        values.put("stale_until", staleUntil);
        // Every save writes 'synced', replacing whatever status the old row held.
        values.put("sync_status", "synced");
        getWritableDatabase().insertWithOnConflict(
            "domain_snapshots",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    public int countEntries() {
        try (Cursor cursor = getReadableDatabase().rawQuery(
            "SELECT COUNT(*) FROM cache_entries",
            null
        )) {
            // COUNT(*) always returns one row, and the total includes expired rows not yet pruned.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
