/*
 * Lists a bean class's own fields that map to columns: unannotated fields and @DBInject(true)
 * fields are kept, @DBInject(false) ones are skipped.
 */
package com.ixvivik.qihua.db;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbInjectUtil {

    public static List<String> getFiledNames(Class cls){

        List<String> filedNames = new ArrayList<>();

        // Only fields declared in this class are seen, not inherited ones. Their order follows
        // getDeclaredFields, and callers reuse the same list for both SQL and mapping.
        Field[] fields = cls.getDeclaredFields();
        if (fields != null){
            for (int i=0;i<fields.length;i++){
                Field field = fields[i];
                DBInject dBInject = field.getAnnotation(DBInject.class);
                if (dBInject == null){
                    filedNames.add(field.getName());
                    continue;
                }
                if (dBInject.value()){
                    filedNames.add(field.getName());
                }
            }
        }
        return filedNames;
    }


}
