/*
 * Builds an in-memory xls workbook with one sheet. Row 0 holds the header strings, and each
 * element of the collection becomes one following row whose cells are filled by reflection from
 * the element's non-static fields. Header and field cells line up only by position.
 */
package net.pelvonia.oa.mvc.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Excel (xls) export: one header row, then one row per item with the item's declared fields in
 * declaration order.
 */
public class ExportExcel<T> {

	public HSSFWorkbook exportExcel(String[] headers, Collection<T> data) {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow headerRow = sheet.createRow(0);
		for (int i = 0; i < headers.length; i++) {
			headerRow.createCell(i).setCellValue(headers[i]);
		}
		// A null collection yields a workbook that has only the header row.
		if (data == null) {
			return workbook;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int rowIndex = 1;
		for (T item : data) {
			HSSFRow row = sheet.createRow(rowIndex++);
			List<Field> fields = new ArrayList<Field>();
			// Fields are read per item from its runtime class, so inherited fields are left out
			// and items of different classes may fill different columns.
			for (Field field : item.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					fields.add(field);
				}
			}
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				field.setAccessible(true);
				Object value;
				try {
					value = field.get(item);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				String text;
				// A null field gives an empty cell and a Date is formatted with the pattern above;
				// any other value is written through its toString.
				if (value == null) {
					text = "";
				} else if (value instanceof Date) {
					text = sdf.format((Date) value);
				} else {
					text = value.toString();
				}
				row.createCell(i).setCellValue(text);
			}
		}
		return workbook;
	}
}
