/*
 * Form submission payload: formData is a free-form map of string keys to values, addAttachList
 * holds Attach records to add and deleteAttachList those to delete. Fields stay null when not set,
 * and the setters take concrete ArrayList instances rather than any List.
 */
package com.selvetec.wcp.web.model.easyui;

import com.selvetec.wcp.data.entity.management.Attach;

import java.util.ArrayList;
import java.util.Map;

public class FormDataDto {
    private Map<String, Object> formData;
    private ArrayList<Attach> addAttachList;
    private ArrayList<Attach> deleteAttachList;

    public Map<String, Object> getFormData() {
        return formData;
    }

    public void setFormData(Map<String, Object> formData) {
        this.formData = formData;
    }

    public ArrayList<Attach> getAddAttachList() {
        return addAttachList;
    }

    public void setAddAttachList(ArrayList<Attach> addAttachList) {
        this.addAttachList = addAttachList;
    }

    public ArrayList<Attach> getDeleteAttachList() {
        return deleteAttachList;
    }

    public void setDeleteAttachList(ArrayList<Attach> deleteAttachList) {
        this.deleteAttachList = deleteAttachList;
    }
}
