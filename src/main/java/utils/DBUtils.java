/*
 * Keeps a local SQLite cache of product and category records, each holding a remote picture
 * address and the local path of its downloaded copy. A caller builds the object with a Context,
 * calls open() for a writable database, uses the query, update and delete methods, and finally
 * calls close(). Every data method uses the shared db field directly, so open() must have
 * succeeded first. The update methods insert when no row matches the key and update otherwise. The
 * single-row deletes remove the cached picture file when the stored remote address is not the
 * empty string, and delete_product_All removes every product file that exists. Query methods
 * return cursors that the caller must close.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.zendelio.mro.lt.entity.inner.MGoodEntity;
import cn.zendelio.mro.lt.entity.inner.MTypeEntity;

import com.blankj.utilcode.util.FileUtils;

/**
 * 数据库操作类
 *
 */
public class DBUtils {

    //数据库字段
    //商品
    public static final String P_ProductID = "P_ProductID";
    public static final String P_SKU = "P_SKU";
    public static final String P_Name = "P_Name";
    public static final String P_Describe = "P_Describe";
    public static final String P_MaxCount = "P_MaxCount";
    public static final String P_TypeCode = "P_TypeCode";
    public static final String P_LocalURL = "P_LocalURL";
    public static final String P_RemoteURL = "P_RemoteURL";
    public static final String P_LimitType = "P_LimitType";
    public static final String P_LimitQty = "P_LimitQty";
    //分类
    public static final String C_AssortCODE = "C_AssortCODE";
    public static final String C_AssortName = "C_AssortName";
    public static final String C_LocalURL = "C_LocalURL";
    public static final String C_RemoteURL = "C_RemoteURL";

    private static final String DATABASE_NAME = "ImageDataBase";   //数据库名字

    private static final String DATABASE_TABLE_Product = "tb_product";//表名
    /**
     * The positional arguments %1$s to %11$s fill in the table name and the ten product columns in
     * order. ProductID, MaxCount and LimitQty are integer columns and the rest are text, all
     * nullable. There is no key or unique constraint, so one row per ProductID holds only because
     * update_product checks for a row before it inserts.
     */
    private static final String CREATE_TABLE_Product =
            String.format("create table  %1$s ( %2$s integer null, %3$s text null, %4$s text null," +
                            " %5$s text null, %6$s integer null, %7$s text null, %8$s text null," +
                            " %9$s text null, %10$s text null, %11$s integer null)", DATABASE_TABLE_Product,
                    P_ProductID, P_SKU, P_Name, P_Describe, P_MaxCount, P_TypeCode, P_LocalURL, P_RemoteURL, P_LimitType, P_LimitQty);

    private static final String DATABASE_TABLE_Assort = "tb_assort";//表名
    /**
     * Four nullable text columns with no unique constraint. updateAssort keeps one row per
     * category code by querying before it inserts.
     */
    private static final String CREATE_TABLE_Assort =
            String.format("create table  %1$s ( %2$s text null, %3$s text null, %4$s text null, %5$s text null )", DATABASE_TABLE_Assort,
                    C_AssortCODE, C_AssortName, C_LocalURL, C_RemoteURL);

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file. A higher number
     * runs onUpgrade, which here has an empty body.
     */
    private static final int DATABASE_VERSION = 1; //数据库版本

    /**
     * Set by open() and shared by every query, update and delete method below.
     */
    private DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    private Context ctx;

    /**
     * onCreate runs only when the database file does not yet exist, and it creates both tables in
     * one pass.
     */
    private class DataBaseHelper extends SQLiteOpenHelper {

        private DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogCat.e("创建产品图片数据库");
            db.execSQL(CREATE_TABLE_Product); //创建
            LogCat.e("创建产品图片数据库完成");

            LogCat.e("创建分类图片数据库");
            db.execSQL(CREATE_TABLE_Assort); //创建
            LogCat.e("创建分类图片数据库完成");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    //---opens the database---
    public DBUtils open() {
        // When db is already open, the same object is returned and no new helper is built. On any
        // exception this returns null instead of throwing, so a chained call such as
        // open().queryProductAll() would then throw NullPointerException.
        try {
            //如果已经打开了则不需要再打开下去
            if (db != null && db.isOpen()) return this;

            dbHelper = new DataBaseHelper(ctx);
            // On first use, getWritableDatabase creates the file and runs onCreate.
            db = dbHelper.getWritableDatabase();
            LogCat.e("数据库打开成功");
            return this;
        } catch (Exception e) {
            LogCat.e("数据库打开失败");
            e.printStackTrace();
            return null;
        }
    }

    //---closes the database---
    public void close() {
        // Closing the helper closes the database it opened. db keeps its reference, but isOpen()
        // then reports false, so a later open() builds a new helper.
        if (dbHelper != null) {
            dbHelper.close();
            LogCat.e("数据库关闭成功");
        }
    }

    /**
     * Only stores the context; nothing touches the database until open() is called.
     */
    public DBUtils(Context ctx) {
        this.ctx = ctx;
    }


    /**---------------------------对产品的操作-------------------------------*/
    /**
     * 更新本地的缓存信息
     *
     * @param goodEntity
     */
    public long update_product(MGoodEntity goodEntity) {

        //获取此id对应的图片地址
        Cursor c = queryProduct(goodEntity.getProductID());
        //如果查询的数据为0,那么直接加入
        if (c.getCount() == 0) {
            // No row exists for this ProductID, so every field is taken from the entity as it is,
            // including its own local path. insert returns the new row id, or -1 on failure.
            ContentValues cv = new ContentValues();
            cv.put(P_ProductID, goodEntity.getProductID());
            cv.put(P_SKU, goodEntity.getSKU());
            cv.put(P_Name, goodEntity.getName());
            cv.put(P_Describe, goodEntity.getDescribe());
            cv.put(P_MaxCount, goodEntity.getMaxCount());
            cv.put(P_TypeCode, goodEntity.getTypeCode());
            cv.put(P_LocalURL, goodEntity.getLocalPicPath());
            cv.put(P_RemoteURL, goodEntity.getPicPath());
            cv.put(P_LimitQty, goodEntity.getLimitQty());
            c.close();
            return db.insert(DATABASE_TABLE_Product, null, cv);
        }

        //获取远程图片地址和本地图片地址
        String remoteUrl = c.getString(c.getColumnIndex(P_RemoteURL));
        String localUrl = c.getString(c.getColumnIndex(P_LocalURL));
        c.close();

        //需要更新的地址也就是同上一次缓存的地址是一至的
        if (TextUtils.equals(remoteUrl, goodEntity.getPicPath())) {
            // When the remote picture address is unchanged (a missing address on both sides
            // included), the entity takes the cached local path, and the write below keeps that
            // path. When the address changed, the entity's own local path is written instead.
            goodEntity.setLocalPicPath(localUrl);
        }


        // update returns the number of rows changed. The where clause matches every row with this
        // ProductID, so any duplicate rows would all be overwritten.
        ContentValues cv = new ContentValues();
        cv.put(P_ProductID, goodEntity.getProductID());
        cv.put(P_SKU, goodEntity.getSKU());
        cv.put(P_Name, goodEntity.getName());
        cv.put(P_Describe, goodEntity.getDescribe());
        cv.put(P_MaxCount, goodEntity.getMaxCount());
        cv.put(P_TypeCode, goodEntity.getTypeCode());
        cv.put(P_LocalURL, goodEntity.getLocalPicPath());
        cv.put(P_RemoteURL, goodEntity.getPicPath());
        cv.put(P_LimitQty, goodEntity.getLimitQty());
        return db.update(DATABASE_TABLE_Product, cv, P_ProductID + "=" + goodEntity.getProductID(), null);
    }

    /**
     * 删除指定产品以及图片
     *
     * @return
     */
    public boolean delete_product(long id) {
        //获取要删除的产品信息
        Cursor cur = queryProduct(id);
        // The file is deleted only when the remote address is not the empty string. A null remote
        // address also passes this test, because "".equals(null) is false. A failure while
        // deleting the file is logged, and the row is still removed.
        try {
            if (cur.getCount() != 0 && cur.moveToFirst()) {
                if (!"".equals(cur.getString(cur.getColumnIndex(P_RemoteURL)))) {
                    FileUtils.delete(cur.getString(cur.getColumnIndex(P_LocalURL)));
                }
            }
        } catch (Exception e) {
            LogCat.e("差异化文件 删除文件出错：id:" + id + " error:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        cur.close();
        // Returns true when at least one row was removed, and false for an unknown id.
        return db.delete(DATABASE_TABLE_Product, P_ProductID + "=" + id, null) > 0;
    }

    /**
     * 删除指定分类以及图片
     *
     * @return
     */
    public boolean delete_assort(String assortCode) {
        //获取要删除的分类信息
        Cursor cur = queryAssort(assortCode);
        // Same rule as delete_product, applied to the category picture.
        try {
            if (cur.getCount() != 0 && cur.moveToFirst()) {
                if (!"".equals(cur.getString(cur.getColumnIndex(C_RemoteURL)))) {
                    FileUtils.delete(cur.getString(cur.getColumnIndex(C_LocalURL)));
                }
            }
        } catch (Exception e) {
            LogCat.e("差异化文件 删除文件出错：id:" + assortCode + " error:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        cur.close();
        // Unlike the product methods, the code is passed as a bound argument, so any string works
        // as a key.
        String whereClause = C_AssortCODE + "=?";
        return db.delete(DATABASE_TABLE_Assort, whereClause, new String[]{assortCode}) > 0;
    }


    /**
     * 删除所有产品及图片
     *
     * @return
     */
    public boolean delete_product_All() {
        //获取所有产品信息
        Cursor cur = queryProductAll();
        // queryProductAll does not move the cursor, so the first moveToNext lands on row 0 and the
        // loop visits each row once. A file is removed whenever it exists, whatever the remote
        // address.
        while (cur.getCount() != 0 && cur.moveToNext()) {
            if (FileUtils.isFileExists(cur.getString(cur.getColumnIndex(P_LocalURL)))) {
                FileUtils.delete(cur.getString(cur.getColumnIndex(P_LocalURL)));
            }
        }
        cur.close();
        // The where clause " 1 " is true for every row, so the whole table is cleared. An empty
        // table gives a count of 0 and a result of false.
        return db.delete(DATABASE_TABLE_Product, " 1 ", null) > 0;
    }

    /**
     * 删除所有分类
     *
     * @return
     */
    public boolean delete_assort_All() {
        // Removes rows only; unlike delete_product_All, no picture files are deleted.
        return db.delete(DATABASE_TABLE_Assort, " 1 ", null) > 0;
    }


    /**
     * 查询所有产品
     *
     * @return
     */
    public Cursor queryProductAll() {
        // P_TypeCode is a text column, so the sort is by text order; for example, "10" comes
        // before "9".
        return db.query(DATABASE_TABLE_Product, new String[]{P_ProductID, P_SKU, P_Name,
                        P_Describe, P_MaxCount, P_TypeCode, P_LocalURL, P_RemoteURL, P_LimitType, P_LimitQty},
                null, null, null, null, P_TypeCode + " asc");
    }

    /**
     * 查询所有分类
     *
     * @return
     */
    public Cursor queryAssortAll() {
        // The columns come in the order code, local path, name, remote address, so readers should
        // look them up with getColumnIndex rather than by position.
        return db.query(DATABASE_TABLE_Assort, new String[]{C_AssortCODE, C_LocalURL, C_AssortName, C_RemoteURL},
                null, null, null, null, null);
    }


    /**
     * 按照产品ID查询
     *
     * @param id
     * @return
     * @throws SQLException
     */
    public Cursor queryProduct(long id) throws SQLException {

        //SQLiteDatabase对象的query方法的参数依次表示是否去重，表名，列名，where字句,where字句的占位符提供的具体值，
        // groupBy，having，orderBy，limit，这里只用到了表名，列名和where字句。
        Cursor mCursor = db.query(true, DATABASE_TABLE_Product, new String[]{P_ProductID,
                        P_LocalURL, P_RemoteURL, P_TypeCode, P_MaxCount, P_Describe, P_Name, P_SKU},
                P_ProductID + "=" + id, null, null, null, null, null);
        // The cursor is moved to its first row before it is returned. Callers can read from it
        // directly when getCount() is above zero; on an empty result, moveToFirst returns false.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    /**
     * 按照分类编号查询
     *
     * @param assortCode
     * @return
     * @throws SQLException
     */
    public Cursor queryAssort(String assortCode) throws SQLException {

        // The code is bound as an argument, so quotes inside it cannot change the SQL.
        String whereClause = C_AssortCODE + "=?";

        //SQLiteDatabase对象的query方法的参数依次表示是否去重，表名，列名，where字句,where字句的占位符提供的具体值，
        // groupBy，having，orderBy，limit，这里用到了表名，列名，where字句和占位符的值。
        Cursor mCursor = db.query(true, DATABASE_TABLE_Assort, new String[]{C_AssortCODE,
                        C_LocalURL, C_RemoteURL, C_AssortName},
                whereClause, new String[]{assortCode}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    /**
     * 更新本地的分类
     *
     * @param typeEntity
     */
    public long updateAssort(MTypeEntity typeEntity) {
        String whereClause = C_AssortCODE + "=?";

        //获取此分类
        Cursor c = queryAssort(typeEntity.getTypeCode());
        // Only whether a row exists matters here, so the cursor is closed before writing.
        int count = c.getCount();
        c.close();
        //如果查询的数据为0,那么直接加入
        if (count == 0) {
            // This branch returns the new row id, or -1 on failure. The update branch returns a
            // count of changed rows, so the same long carries two meanings.
            ContentValues cv = new ContentValues();
            cv.put(C_AssortCODE, typeEntity.getTypeCode());
            cv.put(C_AssortName, typeEntity.getName());
            cv.put(C_LocalURL, typeEntity.getLocalPicPath());
            cv.put(C_RemoteURL, typeEntity.getPicPath());
            return db.insert(DATABASE_TABLE_Assort, null, cv);
        } else {

            //直接更新
            ContentValues cv = new ContentValues();
            // The local path is always overwritten from the entity, unlike update_product, which
            // can keep the cached path.
            cv.put(C_AssortCODE, typeEntity.getTypeCode());
            cv.put(C_AssortName, typeEntity.getName());
            cv.put(C_LocalURL, typeEntity.getLocalPicPath());
            cv.put(C_RemoteURL, typeEntity.getPicPath());
            return db.update(DATABASE_TABLE_Assort, cv, whereClause, new String[]{typeEntity.getTypeCode()});
        }
    }


}
