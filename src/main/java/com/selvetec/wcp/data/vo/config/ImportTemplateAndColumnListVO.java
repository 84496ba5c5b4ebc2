/*
 * Carries an import template together with its column list and an array of Long ids in
 * deleteFields, so one request can hold all three.
 */
package com.selvetec.wcp.data.vo.config;

import com.selvetec.wcp.data.entity.config.ImportColumn;
import com.selvetec.wcp.data.entity.config.ImportTemplate;

import java.util.List;

public class ImportTemplateAndColumnListVO {

	private ImportTemplate importTemplate;
	
	private List<ImportColumn> columnList;
	
	private Long[] deleteFields;

	public ImportTemplate getImportTemplate() {
		return importTemplate;
	}

	public void setImportTemplate(ImportTemplate importTemplate) {
		this.importTemplate = importTemplate;
	}

	public List<ImportColumn> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<ImportColumn> columnList) {
		this.columnList = columnList;
	}

	public Long[] getDeleteFields() {
		return deleteFields;
	}

	public void setDeleteFields(Long[] deleteFields) {
		this.deleteFields = deleteFields;
	}
}
