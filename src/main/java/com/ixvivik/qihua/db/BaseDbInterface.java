/*
 * Gives the DB managers their query helpers on top of a native database reached through QihuaJni
 * handles. Each query opens a handle, reads from it, and releases it. Row results are mapped onto
 * bean classes by reflection. The mapping is by position: the i-th name in the column list fills
 * the i-th selected column. So each caller builds the SELECT list and the field list from the same
 * names in the same order.
 */
package com.ixvivik.qihua.db;

import android.support.annotation.NonNull;

import com.ixvivik.qihua.jni.QihuaJni;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseDbInterface {

    protected QihuaJni qihuaJni;

    protected BaseDbInterface(QihuaJni qihuaJni) {
        this.qihuaJni = qihuaJni;
    }

    /**
     * 查询返回记录条数
     */
    protected int getDataCount(String sql) {
        int ret = 0;
        // A zero handle means the statement failed, giving count 0; the handle is released in both
        // cases.
        long handle = qihuaJni.DBExecSql(sql);
        if (handle != 0) {
            ret = qihuaJni.DBGetRecordCount(handle);
        }
        qihuaJni.DBRelease(handle);
        return ret;
    }

    /**
     * 执行普通Sql
     */
    protected boolean executeSql(String sql) {
        boolean ret = true;
        // Success is judged only by whether a handle comes back, not by rows affected.
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            ret = false;
        }
        qihuaJni.DBRelease(handle);
        return ret;
    }

    /**
     * 从数据库中获取 一条 记录
     * @param sql              SQL 语句
     * @param columns          需要的 列名
     * @param cls              返回 的bean
     */
    protected <T> T getData(String sql, List<String> columns, Class<T> cls) {
        // Runs in single-record mode, so only the first row is converted; returns null when there
        // are no rows.
        List<T> list = executeSql(sql, columns, cls, false, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 从数据库中获取 一条 记录
     * @param sql              SQL 语句
     * @param columns          需要的 列名
     * @param cls              返回 的bean
     * @param callBack         回调在 列表刷新前
     */
    protected <T> T getData(String sql, List<String> columns, Class<T> cls, QueryCallBack callBack) {
        List<T> list = executeSql(sql, columns, cls, false, callBack);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 从数据库中获取 list
     * @param sql              SQL 语句
     * @param columns          需要的 列名
     * @param cls              返回 的bean
     */
    protected <T> List<T> getDataList(String sql, List<String> columns, Class<T> cls) {
        return executeSql(sql, columns, cls, true, null);
    }

    /**
     * 从数据库中获取 list
     * @param sql              SQL 语句
     * @param columns          需要的 列名
     * @param cls              返回 的bean
     * @param callBack         回调在 列表刷新前
     */
    protected <T> List<T> getDataList(String sql, List<String> columns, Class<T> cls, QueryCallBack callBack) {
        return executeSql(sql, columns, cls, true, callBack);
    }

    @NonNull
    private <T> List<T> executeSql(String sql, List<String> columns, Class<T> cls, boolean isList, QueryCallBack callBack) {
        long handle;
        boolean isNull = false;

        List<T> results = new ArrayList<>();

        handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return results;
        }
        ArrayList<DbBean> dbBeans = getDbBean(columns, cls);
        int colum = dbBeans.size();
        int count = qihuaJni.DBGetRecordCount(handle);
        int referenceCount = count;
        // Single-record mode reads one row even if the query matched more; with zero rows the loop
        // does nothing.
        if (!isList && count > 0) {
            referenceCount = 1;
        }

        for (int row = 0; row < referenceCount; row++) {
            try {
                T result = cls.newInstance();
                for (int col = 0; col < colum; col++) {

                    DbBean dbBean = dbBeans.get(col);
                    Field field = dbBean.field;
                    field.setAccessible(true);

                    Object value = getValueByTypeName(dbBean.typeName, handle, row, col);
                    field.set(result, value);
                }
                if (callBack != null){
                    // The callback sees each fully filled bean before it is added to the results.
                    callBack.callBack(result);
                }
                results.add(result);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
                isNull = true;
            } catch (InstantiationException e) {
                e.printStackTrace();
                isNull = true;
            }
            // A reflection failure stops the loop, so the caller gets only the rows built before
            // it.
            if (isNull) {
                break;
            }
        }
        qihuaJni.DBRelease(handle);
        return results;
    }

    /**
     * int and Integer fields are read with the int getter. Every other type, String included, is
     * read with the string getter.
     */
    private Object getValueByTypeName(String typeName, long handle, int row, int col) {

        if (typeName.equals("int")) {
            return qihuaJni.DBGetIntValue(handle, row, col);

        } else if (typeName.equals("java.lang.Integer")) {
            return qihuaJni.DBGetIntValue(handle, row, col);

        } else if (typeName.equals("java.lang.String")) {
            return qihuaJni.DBGetStrValue(handle, row, col);

        } else {
            return qihuaJni.DBGetStrValue(handle, row, col);

        }

    }

    private class DbBean {
        private Field field;
        private String typeName;
    }

    /**
     * getField finds public fields only, inherited ones included. A missing name ends the loop, so
     * the list then holds only the fields before it.
     */
    private ArrayList<DbBean> getDbBean(List<String> columns, Class cls) {
        ArrayList<DbBean> dbBeans = new ArrayList<>();
        try {
            for (String column : columns) {
                DbBean bean = new DbBean();

                Field field = cls.getField(column);
                String typeName = field.getType().getName();

                bean.field = field;
                bean.typeName = typeName;

                dbBeans.add(bean);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return dbBeans;
    }

    /**
     * Example: [ID, Name] builds ", ID , Name " and substring(1) drops the leading comma, giving "
     * ID , Name ". An empty list makes substring(1) throw StringIndexOutOfBoundsException.
     */
    protected String getColumns(List<String> colums) {
        String dbcolums = "";
        Iterator iterator = colums.iterator();
        while (iterator.hasNext()) {
            dbcolums += (", " + iterator.next() + " ");
        }
        return dbcolums.substring(1);
    }

    /**
     * Same as getColumns with each name prefixed, e.g. alias a and [ID] gives " a.ID ".
     */
    protected String getColumnsWithAlias(List<String> colums,String Alias) {
        String dbcolums = "";
        Iterator iterator = colums.iterator();
        while (iterator.hasNext()) {
            dbcolums += (", " + Alias + "." + iterator.next() + " ");
        }
        return dbcolums.substring(1);
    }

    /**
     * Hook run on each mapped row inside executeSql; it is raw when passed there, so T is
     * unchecked.
     */
    interface QueryCallBack<T>{
        void callBack(T t);
    }
}
