package cn.rallatra.mforce.logic.transport.callback;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.QueryFileUploader;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.transport.data.QueryRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * query文件的导出任务：按请求查询数据库，把结果写入压缩文件并上传
 */
final class QueryExportTask implements Runnable {
    private QueryRequest request;
    private Context context;

    public QueryExportTask(Context context, QueryRequest request) {
        super();
        this.context = context;
        this.request = request;
    }

    @Override
    public final void run() {

        boolean successful = false;
        File zipFile = new File(context.getFilesDir(), "query");
        Cursor cursor = null;
        ZipOutputStream zipos = null;
        QueryRequest req = this.request;
        String tableName = req.getTableName();
        ArrayList<String> fields = req.getFields();
        String whereClause = req.getWhereClause();
        ArrayList<String> params = req.getParams();
        String exportName = req.getExportName();

        //校验传递参数，若不合法，拒绝请求
        if (StringUtils.isEmpty(tableName) || (fields == null) || fields.isEmpty() || StringUtils.isEmpty(exportName)) {
            return;
        }


        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        if (db == null)
            return;

        //拼接列表形式
        String[] columns = fields.toArray(new String[fields.size()]);
        String[] whereParams = params != null && !params.isEmpty() ? params
                .toArray(new String[params.size()]) : null;
        try {
            cursor = db.query(tableName, columns, whereClause,
                    whereParams, null, null, null, "500");

            zipos = new ZipOutputStream(new FileOutputStream(zipFile));
            zipos.setLevel(9);
            zipos.putNextEntry(new ZipEntry(new String("1.txt".getBytes("8859_1"), "GB2312")));

            // header
            zipos.write('=');
            zipos.write('\n');

            if ((cursor != null) && cursor.moveToFirst()) {
                int fieldCount = cursor.getColumnCount();
                for (int i = 0; i < fieldCount; i++) {
                    String name = cursor.getColumnName(i);
                    if (name != null)
                        zipos.write(name.getBytes("UTF-8"));
                    else
                        zipos.write("<NULL>".getBytes("UTF-8"));

                    if (i != fieldCount - 1) {
                        zipos.write('|');
                        zipos.write('>');
                        zipos.write('|');
                    } else {
                        zipos.write('&');
                    }
                }
                zipos.write('\n');
                int index = 0;
                do {
                    for (int i = 0; i < fieldCount; i++) {
                        String value = cursor.getString(i);
                        if (value != null)
                            zipos.write(value.getBytes("UTF-8"));
                        else
                            zipos.write("<NULL>".getBytes("UTF-8"));

                        if (i != fieldCount - 1) {
                            zipos.write('|');
                            zipos.write('>');
                            zipos.write('|');
                        } else {
                            zipos.write('&');
                        }
                    }
                    zipos.write('\n');

                    index++;
                    if ((index % 20) == 0)
                        zipos.flush();

                } while (cursor.moveToNext());
            }
            successful = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            try {
                zipos.closeEntry();
            } catch (Exception ex) {
            }

            FileUtils.closeQuietly(zipos);
        }

        if (successful) {
            QueryFileUploader qfu = new QueryFileUploader(context);
            qfu.upload(zipFile);

        }
    }
}
