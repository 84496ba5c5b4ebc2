/*
 * Declares OCR operations: scanning a PDF into a target file, and extracting text from an image,
 * optionally limited to a rectangle.
 */
package com.selvetec.wcp.engine;

import java.awt.Rectangle;

/**
 * OCR文件内容识别
 * 
 */
public interface OcrProcessor {

	boolean pdfScan(String sourceFilePath, String targetFilePath); // pdf文件放入的文件路径名字

	String imageScan(String filePath);

	String imageScan(String filePath, Rectangle rect);
}
