/*
 * Runs Tesseract OCR through tess4j: one call turns a source file into a searchable PDF, and two
 * calls return recognised text from a whole image or from one rectangle of it. Each call builds
 * its own Tesseract instance and repeats the same setup, so no state is shared between calls and
 * they need no particular order. The setup points the instance at a tessdata folder under the
 * classpath root and asks for English plus Simplified Chinese at 500 dpi. Errors raised during the
 * OCR step are logged and become false or an empty string rather than being thrown.
 */
package com.selvetec.wcp.engine;

import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.configsettting.SystemConfig;

import java.awt.Rectangle;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.sourceforge.tess4j.ITesseract;
import net.sourceforge.tess4j.Tesseract;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TessearctOcrProcessorImpl implements OcrProcessor{

    private static final Logger logger = LoggerFactory.getLogger(BusinessLogUtil.class);
    @Override
    public boolean pdfScan(String sourceFilePath, String targetFilePath) {
        //扫描pdf
        ITesseract instance = new Tesseract();  // JNA Interface Mapping

        // The classpath root must resolve to a file: URL, because File(URI) only accepts that
        // scheme; tessdata is then looked up beside the compiled classes.
        URL res = SystemConfig.class.getResource("/");
        String uriPath = new File(URI.create(res.toString())).getPath() + File.separator + "tessdata";
        File resFolder = new File(uriPath);
        String path = resFolder.getAbsolutePath();
        System.out.println(path);
        instance.setDatapath(path); // path to tessdata directory
        //控制语言识别 chi_sim  eng
        instance.setLanguage("eng+chi_sim");
        // Tells Tesseract to treat the input as 500 dpi instead of relying on the resolution
        // stored in the image.
        instance.setTessVariable("user_defined_dpi", "500");
        List<ITesseract.RenderedFormat> list = new ArrayList<>();
        list.add(ITesseract.RenderedFormat.PDF);
        try {
            // 注册 ImageIO 插件
            ImageIO.scanForPlugins();
            // Registers any ImageIO readers found on the classpath before tess4j reads the source,
            // then writes the PDF output for targetFilePath; any exception here yields false.
            instance.createDocuments(sourceFilePath, targetFilePath, list);
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return false;
        }
        return true;
    }

	@Override
	public String imageScan(String sourceFilePath){
        String retStr = "";
        //扫描图片
        ITesseract instance = new Tesseract();  // JNA Interface Mapping
        URL res = SystemConfig.class.getResource("/");
        String uriPath = new File(URI.create(res.toString())).getPath() + File.separator + "tessdata";
        File resFolder = new File(uriPath);
        String path = resFolder.getAbsolutePath();
        System.out.println(path);
        instance.setDatapath(path); // path to tessdata directory
        //控制语言识别 chi_sim  eng
        instance.setLanguage("eng+chi_sim");
        instance.setTessVariable("user_defined_dpi", "500");
        // An empty string comes back both when recognition fails and when the image holds no text,
        // so callers cannot tell the two apart.
        try {
            File file = new File(sourceFilePath);
            retStr = instance.doOCR(file);

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
	    return retStr;
	}

    @Override
    public String imageScan(String sourceFilePath, Rectangle rect) {
        String retStr = "";
        //扫描图片指定区域
        ITesseract instance = new Tesseract();  // JNA Interface Mapping
        URL res = SystemConfig.class.getResource("/");
        String uriPath = new File(URI.create(res.toString())).getPath() + File.separator + "tessdata";
        File resFolder = new File(uriPath);
        String path = resFolder.getAbsolutePath();
        System.out.println(path);
        instance.setDatapath(path); // path to tessdata directory
        //控制语言识别 chi_sim  eng
        instance.setLanguage("eng+chi_sim");
        instance.setTessVariable("user_defined_dpi", "500");
        try {
            File file = new File(sourceFilePath);
            // rect is in the image's pixel coordinates, so only that region is read; for example
            // new Rectangle(0, 0, 200, 50) reads the top-left 200 by 50 pixels.
            retStr = instance.doOCR(file, rect);

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return retStr;
    }
}
