/*
 * Maps FeedsBean objects to rows of the FEEDS_BEAN table, keyed by the text guid. Properties gives
 * each column its position. createTable lays the columns out in that order, bindValues writes an
 * entity into an insert or update statement, and the two readEntity methods turn a cursor row back
 * into an entity. All four must agree on each column's position, so a column that is added or
 * moved needs every one of them changed together.
 */
package com.bellarix.UI.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.bellarix.UI.dao.model.FeedsBean;

// In the form greenDAO's generator (2.1.0) writes its DAOs; keep it in step with FeedsBean.
/** 
 * DAO for table "FEEDS_BEAN".
*/
public class FeedsBeanDao extends AbstractDao<FeedsBean, String> {

    public static final String TABLENAME = "FEEDS_BEAN";

    /**
     * Properties of entity FeedsBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first number is the column position that readEntity reads at offset + 0 and that
         * bindValues uses plus one, since statement parameters count from 1; true marks guid as
         * the primary key.
         */
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property Dtype = new Property(1, Integer.class, "dtype", false, "DTYPE");
        public final static Property BbId = new Property(2, Long.class, "bbId", false, "BB_ID");
        public final static Property ClassId = new Property(3, Long.class, "classId", false, "CLASS_ID");
        public final static Property SchoolId = new Property(4, Long.class, "schoolId", false, "SCHOOL_ID");
        public final static Property PhotoTime = new Property(5, Long.class, "photoTime", false, "PHOTO_TIME");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
    };


    public FeedsBeanDao(DaoConfig config) {
        super(config);
    }
    
    public FeedsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Callers pass true when the table may already be there; with false, SQLite refuses to
        // create a table that exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FEEDS_BEAN\" (" + //
                "\"GUID\" TEXT PRIMARY KEY NOT NULL ," + // 0: guid
                "\"DTYPE\" INTEGER," + // 1: dtype
                "\"BB_ID\" INTEGER," + // 2: bbId
                "\"CLASS_ID\" INTEGER," + // 3: classId
                "\"SCHOOL_ID\" INTEGER," + // 4: schoolId
                "\"PHOTO_TIME\" INTEGER," + // 5: photoTime
                "\"CONTENT\" TEXT);"); // 6: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FEEDS_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedsBean entity) {
        // Clears values left from an earlier entity when the statement is reused; a field that is
        // null below is then left unbound, which SQLite stores as NULL.
        stmt.clearBindings();
 
        String guid = entity.getGuid();
        if (guid != null) {
            // A null guid leaves the NOT NULL key unbound, so an insert of such an entity fails.
            stmt.bindString(1, guid);
        }
 
        Integer dtype = entity.getDtype();
        if (dtype != null) {
            stmt.bindLong(2, dtype);
        }
 
        Long bbId = entity.getBbId();
        if (bbId != null) {
            stmt.bindLong(3, bbId);
        }
 
        Long classId = entity.getClassId();
        if (classId != null) {
            stmt.bindLong(4, classId);
        }
 
        Long schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(5, schoolId);
        }
 
        Long photoTime = entity.getPhotoTime();
        if (photoTime != null) {
            // Example: photoTime sits at property position 5, so it binds to parameter 6.
            stmt.bindLong(6, photoTime);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor; it is zero for a plain query
        // and larger when the row is joined with other tables.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedsBean readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getInt and getLong turn a NULL into 0;
        // the check keeps null distinct from zero.
        FeedsBean entity = new FeedsBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // dtype
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // bbId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // classId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // schoolId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // photoTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // content
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedsBean entity, int offset) {
        // Overwrites every field of an existing entity from the row, so a cached object can be
        // refreshed without building a new one.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDtype(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setBbId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setClassId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSchoolId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setPhotoTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FeedsBean entity, long rowId) {
        // The row id SQLite gives the insert is not used: a text key is not the row id, so the key
        // stays the guid the caller set.
        return entity.getGuid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FeedsBean entity) {
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets greenDAO refresh and update these entities in place through their setters.
        return true;
    }
    
}
