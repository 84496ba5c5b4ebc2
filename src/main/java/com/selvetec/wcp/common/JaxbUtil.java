/*
 * Marshals JAXB-bound objects to XML strings or files and unmarshals XML strings back into
 * objects. Each JAXBException is wrapped in an IllegalStateException naming the class or file
 * involved. Both write paths go through createMarshaller, so their output is indented UTF-8. Each
 * call builds a new JAXBContext for the class it needs.
 */
package com.selvetec.wcp.common;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * JAXB 对象与 XML 互转。转换失败时抛出 IllegalStateException。
 */
public class JaxbUtil {

    private JaxbUtil() {
    }

    /**
     * 对象转为 XML 字符串（UTF-8，带缩进）
     */
    public static String convertToXml(Object obj) {
        try {
            StringWriter writer = new StringWriter();
            // The binding comes from the object's runtime class; a null obj throws
            // NullPointerException here and again in the catch.
            createMarshaller(obj.getClass()).marshal(obj, writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new IllegalStateException("对象转XML失败：" + obj.getClass().getName(), e);
        }
    }

    /**
     * 对象按 clazz 的绑定写入 XML 文件（目录不存在时创建）
     */
    public static void convertToXml(Class<?> clazz, Object obj, File file) {
        try {
            // The parent is null for a bare file name, which is resolved against the working
            // directory. If the folders cannot be made, the marshal call fails instead.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            createMarshaller(clazz).marshal(obj, file);
        } catch (JAXBException e) {
            throw new IllegalStateException("写入XML文件失败：" + file.getPath(), e);
        }
    }

    /**
     * XML 字符串转为对象
     */
    public static <T> T convertToJavaBean(String xml, Class<T> clazz) {
        try {
            Unmarshaller unmarshaller = JAXBContext.newInstance(clazz).createUnmarshaller();
            // clazz.cast throws ClassCastException, unwrapped, when the root element maps to a
            // different class.
            return clazz.cast(unmarshaller.unmarshal(new StringReader(xml)));
        } catch (JAXBException e) {
            throw new IllegalStateException("XML转对象失败：" + clazz.getName(), e);
        }
    }

    private static Marshaller createMarshaller(Class<?> clazz) throws JAXBException {
        Marshaller marshaller = JAXBContext.newInstance(clazz).createMarshaller();
        // The formatted output indents the XML, and the encoding property also sets the XML
        // declaration.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        return marshaller;
    }
}
