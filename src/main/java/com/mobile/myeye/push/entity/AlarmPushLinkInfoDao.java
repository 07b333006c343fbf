/*
 * greenDAO mapping between AlarmPushLinkInfo and the ALARM_PUSH_LINK_INFO table. Properties lists
 * the nine columns with ordinal, Java type and column name. createTable and dropTable manage the
 * schema. bindValues writes an entity into statement slots numbered ordinal + 1, and readKey and
 * readEntity read cursor columns at offset + ordinal. After an insert, updateKeyAfterInsert puts
 * the row id into the entity. Properties, the CREATE statement, both bind orders and both read
 * orders must stay aligned, so adding a column means editing each.
 */
package com.mobile.myeye.push.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AlarmPushLinkInfoDao extends AbstractDao<AlarmPushLinkInfo, Long> {

    public static final String TABLENAME = "ALARM_PUSH_LINK_INFO";

    /**
     * Properties of entity AlarmPushLinkInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used by readEntity (offset + n) and by bind
         * slot n + 1; only Id is flagged as primary key, mapped to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DevId = new Property(1, String.class, "devId", false, "DEV_ID");
        public final static Property TokenId = new Property(2, String.class, "tokenId", false, "TOKEN_ID");
        public final static Property IsDoublePush = new Property(3, boolean.class, "isDoublePush", false, "IS_DOUBLE_PUSH");
        public final static Property PushType = new Property(4, int.class, "pushType", false, "PUSH_TYPE");
        public final static Property Times = new Property(5, long.class, "times", false, "TIMES");
        public final static Property IsLink = new Property(6, boolean.class, "isLink", false, "IS_LINK");
        public final static Property IsDelete = new Property(7, boolean.class, "isDelete", false, "IS_DELETE");
        public final static Property IsUnLinkFailed = new Property(8, boolean.class, "isUnLinkFailed", false, "IS_UN_LINK_FAILED");
    }

    public AlarmPushLinkInfoDao(DaoConfig config) {
        super(config);
    }

    public AlarmPushLinkInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Booleans are stored as INTEGER NOT NULL 0/1, DEV_ID and TOKEN_ID are nullable TEXT, and
        // _id auto-increments when left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM_PUSH_LINK_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEV_ID\" TEXT," + // 1: devId
                "\"TOKEN_ID\" TEXT," + // 2: tokenId
                "\"IS_DOUBLE_PUSH\" INTEGER NOT NULL ," + // 3: isDoublePush
                "\"PUSH_TYPE\" INTEGER NOT NULL ," + // 4: pushType
                "\"TIMES\" INTEGER NOT NULL ," + // 5: times
                "\"IS_LINK\" INTEGER NOT NULL ," + // 6: isLink
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 7: isDelete
                "\"IS_UN_LINK_FAILED\" INTEGER NOT NULL );"); // 8: isUnLinkFailed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM_PUSH_LINK_INFO\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, AlarmPushLinkInfo entity) {
        // Null fields below are skipped rather than bound, so clearing first leaves those slots
        // NULL. Without it, a reused statement would keep the previous entity's value in that
        // slot.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // For example, id 5 is bound to slot 1; a null id stays NULL, so SQLite assigns the
            // next row id.
            stmt.bindLong(1, id);
        }

        String devId = entity.getDevId();
        if (devId != null) {
            stmt.bindString(2, devId);
        }

        String tokenId = entity.getTokenId();
        if (tokenId != null) {
            stmt.bindString(3, tokenId);
        }
        // Booleans become 1L or 0L, matching the INTEGER NOT NULL columns; ints and longs are
        // bound directly.
        stmt.bindLong(4, entity.getIsDoublePush() ? 1L : 0L);
        stmt.bindLong(5, entity.getPushType());
        stmt.bindLong(6, entity.getTimes());
        stmt.bindLong(7, entity.getIsLink() ? 1L : 0L);
        stmt.bindLong(8, entity.getIsDelete() ? 1L : 0L);
        stmt.bindLong(9, entity.getIsUnLinkFailed() ? 1L : 0L);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, AlarmPushLinkInfo entity) {
        // Same binding for the platform SQLiteStatement; it must stay identical to the
        // DatabaseStatement version above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String devId = entity.getDevId();
        if (devId != null) {
            stmt.bindString(2, devId);
        }

        String tokenId = entity.getTokenId();
        if (tokenId != null) {
            stmt.bindString(3, tokenId);
        }
        stmt.bindLong(4, entity.getIsDoublePush() ? 1L : 0L);
        stmt.bindLong(5, entity.getPushType());
        stmt.bindLong(6, entity.getTimes());
        stmt.bindLong(7, entity.getIsLink() ? 1L : 0L);
        stmt.bindLong(8, entity.getIsDelete() ? 1L : 0L);
        stmt.bindLong(9, entity.getIsUnLinkFailed() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, which hasKey then treats as an unsaved entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public AlarmPushLinkInfo readEntity(Cursor cursor, int offset) {
        // Any non-zero short counts as true. With offset 0, a value of 1 in column 3 gives
        // isDoublePush true and 0 gives false.
        AlarmPushLinkInfo entity = new AlarmPushLinkInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // devId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tokenId
                cursor.getShort(offset + 3) != 0, // isDoublePush
                cursor.getInt(offset + 4), // pushType
                cursor.getLong(offset + 5), // times
                cursor.getShort(offset + 6) != 0, // isLink
                cursor.getShort(offset + 7) != 0, // isDelete
                cursor.getShort(offset + 8) != 0 // isUnLinkFailed
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, AlarmPushLinkInfo entity, int offset) {
        // Fills an existing instance in place, using the same column order and null handling as
        // the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTokenId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsDoublePush(cursor.getShort(offset + 3) != 0);
        entity.setPushType(cursor.getInt(offset + 4));
        entity.setTimes(cursor.getLong(offset + 5));
        entity.setIsLink(cursor.getShort(offset + 6) != 0);
        entity.setIsDelete(cursor.getShort(offset + 7) != 0);
        entity.setIsUnLinkFailed(cursor.getShort(offset + 8) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(AlarmPushLinkInfo entity, long rowId) {
        // The SQLite row id becomes the entity's key, so later updates and deletes of this object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(AlarmPushLinkInfo entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(AlarmPushLinkInfo entity) {
        // Unlike getKey, this does not check entity for null.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update and refresh on these entities.
        return true;
    }

}
