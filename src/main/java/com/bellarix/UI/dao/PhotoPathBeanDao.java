/*
 * Maps PhotoPathBean objects to the one-column PHOTO_PATH_BEAN table, where the path text is both
 * the only value and the primary key. Since the key is the whole row, each path can be stored
 * once, and a row holds nothing but that key.
 */
package com.bellarix.UI.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.bellarix.UI.dao.model.PhotoPathBean;

// In the form greenDAO's generator (2.1.0) writes its DAOs; keep it in step with PhotoPathBean.
/** 
 * DAO for table "PHOTO_PATH_BEAN".
*/
public class PhotoPathBeanDao extends AbstractDao<PhotoPathBean, String> {

    public static final String TABLENAME = "PHOTO_PATH_BEAN";

    /**
     * Properties of entity PhotoPathBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Position 0 gives both bind parameter 1 and the cursor column at offset + 0.
         */
        public final static Property PhotoPath = new Property(0, String.class, "photoPath", true, "PHOTO_PATH");
    };


    public PhotoPathBeanDao(DaoConfig config) {
        super(config);
    }
    
    public PhotoPathBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With TEXT PRIMARY KEY NOT NULL, a second plain insert of the same path fails, as does an
        // insert with a null path.
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO_PATH_BEAN\" (" + //
                "\"PHOTO_PATH\" TEXT PRIMARY KEY NOT NULL );"); // 0: photoPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO_PATH_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PhotoPathBean entity) {
        // Clears the value from an earlier use of the statement, so a null path is not sent as the
        // previous entity's path.
        stmt.clearBindings();
 
        String photoPath = entity.getPhotoPath();
        if (photoPath != null) {
            stmt.bindString(1, photoPath);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the row's path, read from this entity's first column in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PhotoPathBean readEntity(Cursor cursor, int offset) {
        PhotoPathBean entity = new PhotoPathBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // photoPath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PhotoPathBean entity, int offset) {
        entity.setPhotoPath(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PhotoPathBean entity, long rowId) {
        // SQLite's row id is ignored; the key is the path itself.
        return entity.getPhotoPath();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PhotoPathBean entity) {
        if(entity != null) {
            return entity.getPhotoPath();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets greenDAO refresh these objects in place.
        return true;
    }
    
}
