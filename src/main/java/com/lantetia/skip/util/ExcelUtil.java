package com.lantetia.skip.util;

import android.content.Context;

import com.lantetia.skip.entity.EventModel;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes records to an .xls file with jxl: initExcel creates the file with its header row,
 * writeObjListToExcel appends one row per record below what the sheet already holds.
 */
public class ExcelUtil {

    public static void initExcel(String filePath, String sheetName, String[] colName) {
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(new File(filePath));
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            for (int col = 0; col < colName.length; col++) {
                sheet.addCell(new Label(col, 0, colName[col]));
            }
            workbook.write();
        } catch (Exception e) {
            LogUtils.showLog(String.valueOf(e));
        } finally {
            close(workbook);
        }
    }

    /**
     * Columns follow ExcelActivity's titles: date, time of day, event, count, duration, note.
     * Returns false when there is nothing to write or the file can't be written.
     */
    public static boolean writeObjListToExcel(List<EventModel> objList, String filePath, Context context) {
        if (objList == null || objList.isEmpty()) {
            return false;
        }
        WritableWorkbook workbook = null;
        Workbook old = null;
        try {
            File file = new File(filePath);
            old = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, old);
            WritableSheet sheet = workbook.getSheet(0);
            int row = sheet.getRows();
            for (EventModel model : objList) {
                String[] cells = {model.getDateTime(),
                        StringUtils.unitFormat(model.getDateHour()) + ":" + StringUtils.unitFormat(model.getDateMinute()),
                        model.getTitle(), String.valueOf(model.getCount()), model.getTime(), model.getDesc()};
                for (int col = 0; col < cells.length; col++) {
                    sheet.addCell(new Label(col, row, cells[col] == null ? "" : cells[col]));
                }
                row++;
            }
            workbook.write();
            return true;
        } catch (Exception e) {
            LogUtils.showLog(String.valueOf(e));
            return false;
        } finally {
            close(workbook);
            if (old != null) {
                old.close();
            }
        }
    }

    private static void close(WritableWorkbook workbook) {
        if (workbook != null) {
            try {
                workbook.close();
            } catch (Exception e) {
                LogUtils.showLog(String.valueOf(e));
            }
        }
    }
}
