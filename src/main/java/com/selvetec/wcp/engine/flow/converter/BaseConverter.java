/*
 * Base for converters that turn one parsed designer node map into a flow model element, which
 * convertToElement adds to the Process and returns, while getElementName gives the node type
 * handled. The protected readers coerce loose map values and absorb exceptions, falling back to
 * "", 0, 0L or false.
 */
package com.selvetec.wcp.engine.flow.converter;

import com.selvetec.wcp.engine.flow.model.FlowElement;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 转换基类
 * 
 * @ClassName: BaseConverter
 */
public abstract class BaseConverter {
    /**
     * Shared logger registered under BaseConverter, so subclasses log under that name rather than
     * their own.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(BaseConverter.class);

    /**
     * 获取元素名称
     */
    public abstract String getElementName();

    /**
     * 转换元素
     */
    public abstract FlowElement convertToElement(Map<String, Object> map, com.selvetec.wcp.engine.flow.model.Process process) throws Exception;

    /**
     * Null or a failing toString gives "", so callers can chain replaceAll without a null check.
     */
    protected String getStringValue(Object obj) {
        if (obj != null) {
            try {
                return obj.toString();
            } catch (Exception ex) {
                return "";
            }
        }
        return "";
    }

    /**
     * Null, "abc", "1.5" or " 3" (parseInt does not trim) all give 0, so a missing number reads
     * the same as an explicit 0.
     */
    protected int getIntValue(Object obj) {
        if (obj != null) {
            try {
                return Integer.parseInt(obj.toString());
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    protected Long getLongValue(Object obj) {
        if (obj != null) {
            try {
                return Long.parseLong(obj.toString());
            } catch (Exception ex) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * True only for the exact literal compared against; null becomes "" and so gives false.
     */
    protected boolean getBooleanByStringValue(Object obj) {
        String strObj = getStringValue(obj);
        return strObj.equals("是");
    }

    /**
     * Any nonzero integer text is true, e.g. "-1" or "2"; "0", null or non-numeric text is false.
     */
    protected boolean getBooleanByIntValue(Object obj) {
        if (obj != null) {
            try {
                int value = Integer.parseInt(obj.toString());
                if (value != 0) {
                    return true;
                } else
                    return false;
            } catch (Exception ex) {
                return false;
            }
        } else
            return false;
    }

}
