package com.valnelia.confluence.app.confluenceuserexport.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.sal.api.message.I18nResolver;
import com.valnelia.confluence.app.confluenceuserexport.api.MsExcelXService;
import com.valnelia.confluence.app.confluenceuserexport.api.UsersListResult;
import com.valnelia.confluence.app.confluenceuserexport.model.ConfluenceUserObject;

import java.util.List;

import javax.inject.Named;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@ExportAsService(value = {MsExcelXService.class})
@Named("msExcelXService")
public class MsExcelXServiceImpl implements MsExcelXService {

    private static final Logger.Log LOGGER = Logger.getInstance(MsExcelXServiceImpl.class);

    // Builds one sheet: row 0 holds headerNames, and each non-null user fills columns 0 to 10 in a
    // fixed order, so headerNames must list its titles in that same order. An exception partway
    // through is logged and the workbook is still returned with the rows written so far.
    @Override
    public XSSFWorkbook createWorkBook(UsersListResult usersListResult, String sheetName, String[] headerNames, I18nResolver i18nResolver) {

        final XSSFWorkbook workbook = new XSSFWorkbook();

        final XSSFSheet sheet = workbook.createSheet(sheetName);

        XSSFRow headerRow = sheet.createRow(0);

        for (int i = 0; i < headerNames.length; i++)
        {
            headerRow.createCell(i).setCellValue(headerNames[i]);
        }

        try {
            final List<ConfluenceUserObject> objectList = usersListResult.getUserObjects();

            // Data rows start below the header. idx only advances for non-null users, so nulls
            // leave no blank rows: the list [a, null, b] fills rows 1 and 2.
            int idx = 1;
            for (ConfluenceUserObject userObject : objectList) {

                if (userObject != null) {

                        final XSSFRow normalRow = sheet.createRow(idx);

                        createCellStringValueForRow(normalRow, 0, userObject.getFullName());
                        createCellStringValueForRow(normalRow, 1, userObject.getUsername());
                        createCellStringValueForRow(normalRow, 2, userObject.getEmail());
                        createCellStringValueForRow(normalRow, 3, userObject.getCreatedDate());
                        createCellStringValueForRow(normalRow, 4, userObject.getUpdatedDate());
                        createCellStringValueForRow(normalRow, 5, userObject.getLastLogin());
                        // Status and licence columns hold localized text from the resolver, not
                        // boolean cells, so the sheet follows the resolver's language.
                        createCellStringValueForRow(normalRow, 6, userObject.isActive() ? i18nResolver.getText("confluenceuserexport.app.export.active.text") : i18nResolver.getText("confluenceuserexport.app.export.inactive.text"));
                        createCellStringValueForRow(normalRow, 7, userObject.isCanUse() ? i18nResolver.getText("confluenceuserexport.app.export.license.true.text") : i18nResolver.getText("confluenceuserexport.app.export.license.false.text"));
                        // Groups are joined with a bare comma and no space, so ["a","b"] gives
                        // "a,b". Null groups give an empty string.
                        createCellStringValueForRow(normalRow, 8, userObject.getGroups() != null ? String.join(",", userObject.getGroups()) : "");
                        createCellStringValueForRow(normalRow, 9, userObject.getPreferredLanguage());
                        createCellStringValueForRow(normalRow, 10, userObject.getDirectoryName());

                        idx ++;

                }
            }

        } catch (Exception e) {
            // Only logged. The caller gets the partly filled workbook and cannot tell it from a
            // complete one.
            LOGGER.error("Error creating MS Excel X workbook", e);
        }

        return workbook;
    }

    private void createCellStringValueForRow(XSSFRow row, int columnIndex, String value)
    {
        XSSFCell cell = row.createCell(columnIndex);
        cell.setCellValue(value);
    }

    private void createCellBooleanValueForRow(XSSFRow row, int columnIndex, boolean value)
    {
        XSSFCell cell = row.createCell(columnIndex);
        cell.setCellValue(value);
    }
}
