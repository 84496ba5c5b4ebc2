/*
 * Static helpers that read PDFs and stamp text watermarks onto them, using three PDF APIs side by
 * side: PDFBox for page counts, text extraction, thumbnails and markTxt; the older iText API
 * (PdfReader/PdfStamper) for most setWatermark variants; and the iText kernel API for the two "2"
 * variants. Each method opens its own reader and writes its own output, so calls share no state
 * except the SystemConfig singleton, which supplies watermark font size, transparency, position
 * and the enable flag. setWatermark(String, String, String) reads the configured position and
 * hands off to one placement variant.
 */
package com.selvetec.wcp.common;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.web.common.LicenseException;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JLabel;

import org.apache.pdfbox.io.RandomAccessFile;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.util.Matrix;

/**
 * Pdf工具类
 *
 */
public class PdfUtil {

	/**
	 * 返回pdf文档页数
	 * 
	 * @param filePath  pdf包含路径
	 * @return 页数
	 */
	public static int getNumberOfPages(String filePath) throws IOException, InterruptedException {
		File file = new File(filePath);

		// PDDocument.load parses the whole file, so the document is closed before returning to
		// release it.
		PDDocument pdDocument = PDDocument.load(file);
		// 返回pdf页数
		int pages = pdDocument.getNumberOfPages();

		pdDocument.close();

		return pages;
	}

	/**
	 * 获取pdf文档页内容
	 * 
	 * @param filePath  pdf包含路径
	 * @return 文本内容
	 */
	public static String getContent(String filePath) throws IOException {
		// PDFBox's own RandomAccessFile opens the file read-only; the parser builds the PDDocument
		// that PDFTextStripper then reads across all pages.
		PDFParser pdfParser = new PDFParser(
                new RandomAccessFile(new File(filePath), "r"));  
		pdfParser.parse();//得到pdf的文档内容
		PDDocument pdDocument = pdfParser.getPDDocument();
		//使用PDFTextStripper来抽取数据  
		String text = new PDFTextStripper().getText(pdDocument);
		//关闭PdfDocument对象
		pdDocument.close();

		return text;
	}

	/**
	 * 获取pdf文档第一页的缩略图
	 *
	 * @param filePath  pdf包含路径
	 * @param outPath   图片生成路径
	 */
	public static void getThumbnails(String filePath, String outPath) throws IOException{
		PDDocument pdDocument = PDDocument.load(new File(filePath));
		//创建pdfRender
		PDFRenderer renderer = new PDFRenderer(pdDocument);
		// Only page index 0 is rendered, at 30 DPI, so an A4 page of 595x842 points becomes an
		// image of about 248x351 pixels.
		BufferedImage img_temp = renderer.renderImageWithDPI(0, 30, ImageType.RGB);

		//将其压缩成png格式，获得ImageWriter对象
		Iterator<ImageWriter> it = ImageIO.getImageWritersBySuffix("png");
		// Takes the first PNG writer ImageIO has registered; next() throws if there is none.
		ImageWriter writer = it.next();

		//获得ImageOutputStream对象
		FileOutputStream fileout = new FileOutputStream(outPath);
		ImageOutputStream imageout = ImageIO.createImageOutputStream(
				fileout);

		//输出流
		writer.setOutput(imageout);

		//写入
		writer.write(new IIOImage(img_temp, null, null));

		img_temp.flush();
		// The image stream is flushed and closed before the file stream so buffered PNG bytes
		// reach the file first.
		imageout.flush();
		imageout.close();
		fileout.close();
		pdDocument.close();
	}
	/**
	 * 水印打印
	 * @param systemConfig 系统配置
	 * @param map 水印表达式参数
	 * @param source 源文件
	 * @param target 目标文件
	 */
	public static void markTxt(SystemConfig systemConfig, Map<String, Object> map, String source, String target) throws InvalidPasswordException, IOException {

		String watermarkText = systemConfig.getWatermarkText();
		// Placeholders are resolved only when watermarking is enabled and the text contains "${":
		// a first pass with no parameters, then, if "${" remains, a second pass after every map
		// entry is registered, null values as empty strings. When watermarking is disabled the
		// configured text is drawn as it is.
		if(systemConfig.getEnableWatermark() && watermarkText.contains("${")) {
			ExpressionParser parser= new ExpressionParser();
			watermarkText  = parser.parsing(watermarkText);
			if(watermarkText.contains("${")) {
				for(String key: map.keySet()) {
					if(map.get(key)!=null) {
						parser.put(key, map.get(key).toString());
					}else {
						parser.put(key, "");
					}
				}
				watermarkText  = parser.parsing(watermarkText);  //${}
			}
		}
		
		long start =	System.currentTimeMillis();
		File tmpPDF = new File(target);

		PDDocument doc = PDDocument.load(new File(source));
		// Saving then writes the copy without the source's encryption settings.
		doc.setAllSecurityToBeRemoved(true);
		for (PDPage page : doc.getPages()) {
 
			// APPEND keeps the page's existing content and draws over it; the two true flags
			// compress the new stream and reset the graphics context so transforms left by the
			// page content don't shift the watermark.
			PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND,
					true, true);

			String ts = watermarkText;
			// Standard Type 1 font: the watermark text must be encodable in its single-byte
			// encoding, otherwise showText throws.
			PDFont font = PDType1Font.TIMES_BOLD;
			PDExtendedGraphicsState graphicsState = new PDExtendedGraphicsState();
			systemConfig.getWatermarkTransparency();
			// The transparency goes through its string form so whatever numeric type the config
			// returns becomes a float alpha; 0.3 draws the red text at 30% opacity.
			graphicsState.setNonStrokingAlphaConstant(Float.valueOf(systemConfig.getWatermarkTransparency()+""));
			graphicsState.setAlphaSourceFlag(true);
			cs.setGraphicsStateParameters(graphicsState);
			cs.setNonStrokingColor(200,0,0);
			cs.beginText();

			// 设置字体大小
			float fontSize = Float.valueOf(systemConfig.getWatermarkFontsize()+"");

			cs.setFont(font, fontSize);
			float temp1 = 350;
			float temp2 = 490;
			// 设置文本位置并旋转文本
			cs.setTextMatrix(Matrix.getRotateInstance(20, temp1, temp2));
			// 写入水印
			cs.showText(ts);

			cs.endText();
			cs.close();

		}
		// The target is written only after every page is stamped; the timing lines below go to the
		// console only.
		doc.save(tmpPDF);
		doc.close();
		System.out.println("end time: " + new Date() + "\n");
		long end =	System.currentTimeMillis();
	    long diff = (end - start)/1000;
		System.out.println("time spand : "+diff);
	}
	/**
	 * PDF 文件加水印
	 * 
	 * @param source 原Pdf文件
	 * @param target 加水印后的文件的存放地址
	 * @param watermarkText 水印文字
	 * @throws IOException 
	 * @throws LicenseException 
	 * @throws DocumentException 
	 */
	public static void setWatermark(String source, String target,String watermarkText) throws DocumentException, IOException, LicenseException {
		SystemConfig config = SystemConfig.getInstance();
		// The position is made null-safe and lower-cased, so "LeftTop" matches "lefttop"; any
		// other value, including an empty one, falls through to the centred diagonal default.
		String waterPosition = StringUtil.nullToStr(config.getWatermarkPosition()).toLowerCase();
		FileInputStream fis = new FileInputStream(source);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(target)));
 		
    	// The stream variants write through fis and bos; the "2" variants open source and target
    	// by path themselves.
    	switch(waterPosition) {
    	  case "lefttop":
    		 setWatermarkLefTop(fis, bos, watermarkText);
    	    break;
    	  case "lefttop2":
    		setWatermarkLefTop2(source, target, watermarkText);
    	    break;
    	  case "topcenter":
    		 setWatermarkTopCenter(fis,bos, watermarkText);
    		break;
      	  case "topcenter2":
      		setWatermarkTopCenter2(source, target, watermarkText);
        	    break;
    	  default:
    		 setWatermark(fis, bos, watermarkText);
    	}
		fis.close();
		bos.close();
		
		 
	}
	/**
	 * PDF 文件加水印
	 * 
	 * @param sourceStream 原Pdf文件
	 * @param targetStream 加水印后的文件的存放地址
	 * @param watermarkText 水印文字 
	 * @throws IOException 
	 * @throws LicenseException 
	 * @throws DocumentException 
	 */
	public static void setWatermark(InputStream sourceStream, OutputStream targetStream, String watermarkText) throws IOException, DocumentException, LicenseException {
		// Stamps every page with the text centred on the page, rotated 55 degrees, light gray at
		// the configured transparency, with the font size scaled by page width.
		SystemConfig systemConfig = SystemConfig.getInstance();
 		PdfReader reader = new PdfReader(sourceStream);
 		PdfStamper stamper = new PdfStamper(reader, targetStream);
 		// iText pages are 1-based, so total is the page count plus one and the loop covers 1 to
 		// the count; the font file is loaded once per call with Identity-H encoding and is not
 		// embedded.
 		int total = reader.getNumberOfPages() + 1;
		//字体基础
		BaseFont base = BaseFont.createFont("/SIMYOU.TTF", BaseFont.IDENTITY_H,
				BaseFont.NOT_EMBEDDED);
		 
		Rectangle pageRect = null;
		
		PdfGState gs = new PdfGState();
		 
		for (int i = 1; i < total; i++) {
			// getPageSizeWithRotation swaps width and height for rotated pages, so (x, y) is the
			// visual centre, 297.5 by 421 on an A4 portrait page.
			pageRect = stamper.getReader().getPageSizeWithRotation(i);  
            float x = pageRect.getWidth()/2;
            float y = pageRect.getHeight()/2;
			//content:上层
			PdfContentByte content = stamper.getOverContent(i);
	        
			//透明度设置
			gs.setFillOpacity(systemConfig.getWatermarkTransparency());
			// One PdfGState is reused on every page because its opacity does not change between
			// pages.
			content.setGState(gs);
			
			content.beginText();
			//设置字体及字号
			content.setColorFill(BaseColor.LIGHT_GRAY); 
			// A configured size of 30 on A4 (x = 297.5) gives 30 / 300 * 297.5 = 29.75.
			content.setFontAndSize(base, getTextFontAndSize(systemConfig.getWatermarkFontsize(),x)/* 字体大小 */);
			//设置起始位置
			content.setTextMatrix(70, 200);
			//设置文字及其他属性
			content.showTextAligned(Element.ALIGN_CENTER, watermarkText, x/* 未旋转前所在位置 */, y,
					(float) 55/* 旋转角度 */);
			content.endText();

		}
		// Closing the stamper writes the stamped PDF to targetStream.
		stamper.close();
 	}
	
	/**
	 * PDF 文件加水印
	 * 
	 * @param sourceStream 原Pdf文件
	 * @param targetStream 加水印后的文件的存放地址
	 * @param watermarkText 水印文字 
	 * @param fontSize 字号，为空或不大于0时使用系统配置
	 * @throws IOException 
	 * @throws LicenseException 
	 * @throws DocumentException 
	 */
	public static void setWatermark(InputStream sourceStream, OutputStream targetStream, String watermarkText,Integer fontSize) throws IOException, DocumentException, LicenseException {
		SystemConfig systemConfig = SystemConfig.getInstance();
		// Null or non-positive sizes fall back to the configured one, so 0 behaves like the
		// three-argument version; either way the size is still scaled by page width.
		if(fontSize==null || fontSize<=0)
			fontSize = systemConfig.getWatermarkFontsize();
 		PdfReader reader = new PdfReader(sourceStream);
 		PdfStamper stamper = new PdfStamper(reader, targetStream);
 		int total = reader.getNumberOfPages() + 1;
		//字体基础
		BaseFont base = BaseFont.createFont("/SIMYOU.TTF", BaseFont.IDENTITY_H,
				BaseFont.NOT_EMBEDDED);
		 
		Rectangle pageRect = null;
		
		PdfGState gs = new PdfGState();
		 
		for (int i = 1; i < total; i++) {
			pageRect = stamper.getReader().getPageSizeWithRotation(i);  
            float x = pageRect.getWidth()/2;
            float y = pageRect.getHeight()/2;
			//content:上层
			PdfContentByte content = stamper.getOverContent(i);
	        
			//透明度设置
			gs.setFillOpacity(systemConfig.getWatermarkTransparency());
			content.setGState(gs);
			
			content.beginText();
			//设置字体及字号
			content.setColorFill(BaseColor.LIGHT_GRAY); 
			content.setFontAndSize(base, getTextFontAndSize(fontSize,x)/* 字体大小 */);
			//设置起始位置
			content.setTextMatrix(70, 200);
			//设置文字及其他属性
			content.showTextAligned(Element.ALIGN_CENTER, watermarkText, x/* 未旋转前所在位置 */, y,
					(float) 55/* 旋转角度 */);
			content.endText();

		}
		stamper.close();
 	}
	/**
	 * PDF 文件加水印 靠上左对齐
	 * 
	 * @param sourceStream 原Pdf文件
	 * @param targetStream 加水印后的文件的存放地址
	 * @param watermarkText 水印文字 
	 * @throws IOException 
	 * @throws LicenseException 
	 * @throws DocumentException 
	 */
	public static void setWatermarkLefTop(InputStream sourceStream, OutputStream targetStream, String watermarkText) throws IOException, DocumentException, LicenseException {
 		// Draws unrotated, left-aligned text 10 units from the left edge and 20 below the top of
 		// every page, at the configured size without width scaling.
 		PdfReader reader = new PdfReader(sourceStream);
 		PdfStamper stamper = new PdfStamper(reader, targetStream);
 		int total = reader.getNumberOfPages() + 1;
		//字体基础
		BaseFont base = BaseFont.createFont("/SIMYOU.TTF", BaseFont.IDENTITY_H,
				BaseFont.NOT_EMBEDDED);
		 
		Rectangle pageRect = null;
		Rectangle pageSizeWithRotation = null;
		
		SystemConfig systemConfig = SystemConfig.getInstance();
		
		PdfGState gs = new PdfGState();
		//透明度设置
		gs.setFillOpacity(systemConfig.getWatermarkTransparency());
		for (int i = 1; i < total; i++) {
			//content:上层
			PdfContentByte content = stamper.getOverContent(i);
			// saveState and restoreState bracket the drawing so the gray fill and opacity don't
			// carry into later over-content on the page.
			content.saveState();
	        
			 
			content.setGState(gs);
			
			//设置字体及字号
			content.setColorFill(BaseColor.LIGHT_GRAY); 
			content.beginText();
			content.setFontAndSize(base,  Float.parseFloat(systemConfig.getWatermarkFontsize()+"")/* 字体大小 */);
			
			pageSizeWithRotation = reader.getPageSizeWithRotation(i);
			float pageHeight = pageSizeWithRotation.getHeight();
			float pageWidth = pageSizeWithRotation.getWidth();
            // 确定水印放置的位置
            int height ;
            int width ;
            width = 10;
        	// On an A4 portrait page, height 842 puts the baseline at y = 822.
        	height = (int) pageHeight-20;
            //设置文字及其他属性
			content.showTextAligned(PdfContentByte.ALIGN_LEFT, watermarkText, Integer.valueOf(width)/* 未旋转前所在位置 */, Integer.valueOf(height),
					0);
			content.endText();
			content.restoreState();
			 
		}
		stamper.close();
 	}
	
	/**
	 * 在PDF文档左上加水印
	 * @param source 原Pdf文件
	 * @param target 加水印后的文件的存放地址
	 * @param watermarkText 水印文字
	 */
	public static void setWatermarkLefTop2(String source, String target, String watermarkText) throws IOException, DocumentException, LicenseException {
 
		// Styling here is fixed and ignores SystemConfig: 0.15 opacity, 14-point, dark gray, angle
		// 0 so the matrix below is a pure translation.
		float  angle=0f;
		float  offestX=150f;
		float  offestY=30f;
		
		float Opacity = 0.15f;
		float fontSize = 14;

		Color color = new DeviceRgb(80,80, 80);
		
		// setUnethicalReading lets the kernel reader stamp PDFs protected by an owner password
		// instead of rejecting them.
		com.itextpdf.kernel.pdf.PdfReader reader=new com.itextpdf.kernel.pdf.PdfReader(source).setUnethicalReading(true);
		PdfWriter pdfWriter=new PdfWriter(new FileOutputStream(new File(target)));
		PdfDocument  pdfDoc=new PdfDocument(reader,pdfWriter);
		
		int total = pdfDoc.getNumberOfPages()+1;
		// The font is created by name and encoding with the embedded flag set to true.
		PdfFont font = PdfFontFactory.createFont("STSongStd-Light", "UniGB-UCS2-H", true);
		PdfPage page;
		PdfCanvas canvas;
		com.itextpdf.kernel.geom.Rectangle pageSize;
		float x,y;
		for(int i=1;i<total;i++){
			page=pdfDoc.getPage(i);
			canvas=new PdfCanvas(page);
			pageSize=page.getPageSize();
			//在左上角加水印
			x=pageSize.getLeft()+offestX;
			// The anchor is 150 right of the left edge and 30 below the top; the text matrix then
			// moves the text 120 back, so it starts about 30 from the left edge.
			y=pageSize.getTop()-offestY;
			//画布状态透明度设置
			PdfExtGState gs = new PdfExtGState();
			gs.setFillOpacity(Opacity);
			canvas.setExtGState(gs);
			//设置透明度
			canvas.saveState().setFillColor(color) //设置画笔颜色
					.setExtGState(new PdfExtGState().setFillOpacity(Opacity)) // 生成透明参数
					.concatMatrix(Math.cos(angle),Math.sin(angle),-Math.sin(angle),Math.cos(angle),x,y) //填充角度
					//开始填充水印
					.beginText().setFontAndSize(font, fontSize) //字体及字号
					.setTextMatrix(1, 0, 0, 1, -120, 0) //文本偏移
					.showText(watermarkText).endText()
					.restoreState();//回复画布
	 
			// release() drops the canvas's hold on the page content once that page is drawn.
			canvas.release();
		}
		// Closing the document writes the stamped result to target.
		pdfDoc.close();
 		
	}
	
	/**
	 * PDF 文件加水印 居中对齐
	 * 
	 * @param sourceStream 原Pdf文件
	 * @param targetStream 加水印后的文件的存放地址
	 * @param watermarkText 水印文字
	 * @throws IOException 
	 * @throws LicenseException 
	 * @throws DocumentException 
	 */
	
	public static void setWatermarkTopCenter(InputStream sourceStream, OutputStream targetStream, String watermarkText) throws IOException, DocumentException, LicenseException {
		// Same layout as setWatermarkLefTop, except the x position is worked out so the text sits
		// roughly centred at the top of every page.
		PdfReader reader = new PdfReader(sourceStream);
 		PdfStamper stamper = new PdfStamper(reader, targetStream);
 		int total = reader.getNumberOfPages() + 1;
		//字体基础
		BaseFont base = BaseFont.createFont("/SIMYOU.TTF", BaseFont.IDENTITY_H,
				BaseFont.NOT_EMBEDDED);
		 
		Rectangle pageRect = null;
		Rectangle pageSizeWithRotation = null;
		SystemConfig systemConfig = SystemConfig.getInstance();
		
		PdfGState gs = new PdfGState();
		//透明度设置
		gs.setFillOpacity(systemConfig.getWatermarkTransparency());
		for (int i = 1; i < total; i++) {
			//content:上层
			PdfContentByte content = stamper.getOverContent(i);
			content.saveState();
	       
			content.setGState(gs);
			
			//设置字体及字号
			content.setColorFill(BaseColor.LIGHT_GRAY); 
			content.beginText();
			content.setFontAndSize(base,  Float.parseFloat(systemConfig.getWatermarkFontsize()+"")/* 字体大小 */);
			
			pageSizeWithRotation = reader.getPageSizeWithRotation(i);
			float pageHeight = pageSizeWithRotation.getHeight();
			float pageWidth = pageSizeWithRotation.getWidth();
            // 确定水印放置的位置
            int height ;
            int width ;
            
			// Centring uses the text's width in a Swing JLabel's default font, not in the PDF
			// font, so the centre is an estimate of the drawn width.
			JLabel label = new JLabel();
			 
			label.setText(watermarkText);
			FontMetrics metrics = label.getFontMetrics(label.getFont());
			// A 595-wide page and 100-pixel text give (int)(297.5 - 50) = 247; text wider than the
			// page yields 0 or less and falls back to 30.
			width = (int)(pageWidth/2 - metrics.stringWidth(label.getText())/2);
			if(width<=0)
				width = 30; 
        	height = (int) pageHeight-20;
            //设置文字及其他属性
			content.showTextAligned(PdfContentByte.ALIGN_LEFT, watermarkText, Integer.valueOf(width)/* 未旋转前所在位置 */, Integer.valueOf(height),
					0);
			content.endText();
			content.restoreState();
			 
		}
		stamper.close();
	}
	/**
	 * 在PDF文档第一页顶部居中加水印
	 * @param source 原Pdf文件
	 * @param target 加水印后的文件的存放地址
	 * @param watermarkText 水印文字
	 */
	public static void setWatermarkTopCenter2(String source, String target, String watermarkText) throws IOException, DocumentException, LicenseException {
 
		float  angle=0f;
		float  offestY=30f;
		
		float Opacity = 0.15f;
		float fontSize = 14;

		Color color = new DeviceRgb(80,80, 80);
		
		 // Output is built in memory and written to target only after pdfDoc closes, replacing any
		 // existing file.
		 ByteArrayOutputStream  bos = new  ByteArrayOutputStream ();
		 
		com.itextpdf.kernel.pdf.PdfReader reader=new com.itextpdf.kernel.pdf.PdfReader(source).setUnethicalReading(true);
		PdfWriter pdfWriter=new PdfWriter(bos);
		PdfDocument  pdfDoc=new PdfDocument(reader,pdfWriter);
		
		int total = pdfDoc.getNumberOfPages()+1;
		PdfFont font = PdfFontFactory.createFont();
		PdfPage page;
		PdfCanvas canvas;
		com.itextpdf.kernel.geom.Rectangle pageSize;
		float x,y;
		// 只处理第一页
		int i = 1;
		// With zero pages total is 1, so nothing is drawn but the copy is still written.
		if(i<total){
			page=pdfDoc.getPage(i);
			canvas=new PdfCanvas(page);
			pageSize=page.getPageSize();
			
			//在顶部居中加水印
			x=pageSize.getWidth()/2;
			y=pageSize.getTop()-offestY;
			//画布状态透明度设置
			PdfExtGState gs = new PdfExtGState();
			gs.setFillOpacity(Opacity);
			canvas.setExtGState(gs);
			//设置透明度
			canvas.saveState().setFillColor(color) //设置画笔颜色
					.setExtGState(new PdfExtGState().setFillOpacity(Opacity)) // 生成透明参数
					.concatMatrix(Math.cos(angle),Math.sin(angle),-Math.sin(angle),Math.cos(angle),x,y) //填充角度
					//开始填充水印
					.beginText().setFontAndSize(font, fontSize) //字体及字号
					.setTextMatrix(1, 0, 0, 1, -120, 0) //文本偏移
					.showText(watermarkText).endText()
					.restoreState();//回复画布
	 
			canvas.release();
		}
		pdfDoc.close();
		byte[] barray =bos.toByteArray();  
		//创建文件 
		File file = new File(target); 
		// Any existing target is deleted, then the buffered bytes are written as the new file.
		if(file.exists()){  
			file.delete(); 
		}  
		FileOutputStream fos = new FileOutputStream(file);  
		fos.write(barray, 0, barray.length); 
		fos.flush(); 
		fos.close(); 
 		
	}	
	/**
	 * 计算水印文字的字号显示
	 * 
	 * @param oldFontSize 基准字号
	 * @param x 水印所在位置的横坐标
	 * 
	 * @return 按比例缩放后的字号
	 */
	public static float getTextFontAndSize(float oldFontSize,float x ){
		//以300为基准宽度按比例缩放
		float scale=   oldFontSize/300  ;
		// Linear scaling, where oldFontSize is the size at x = 300: size 20 with x = 150 gives 10;
		// zero or negative inputs pass straight into the result.
		float newfontSize = x*scale;
		return newfontSize;
	}

	/**
	 * 加水印
	 * @param source 源文件
	 * @param target 目标文件
	 * @param waterMarkContents 水印内容
	 */
public static void setWatermark(String source, String target,String[] waterMarkContents) throws DocumentException, IOException, LicenseException {
		
		// Opens the target for writing and passes the stream to the array-based variant, which
		// closes the stamper when done.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(target)));
 		setWatermark(source, bos, waterMarkContents);
	}
	/**
	 * 加水印
	 * @param input 源文件
	 * @param bos 目标文件输出流
	 * @param waterMarkContents 水印内容
	 */
	public static void setWatermark(String input, BufferedOutputStream bos,String[] waterMarkContents) throws DocumentException, IOException {
		//读取原pdf文件
		PdfReader reader = new PdfReader(input);
		PdfStamper stamper = new PdfStamper(reader, bos);
		int total = reader.getNumberOfPages() + 1;
		//字体基础
		BaseFont base = BaseFont.createFont("/SIMYOU.TTF", BaseFont.IDENTITY_H,
				BaseFont.NOT_EMBEDDED);
		 
		String markContent = null;
		int textH = 0, textW = 0;
		// The outer loop only looks for the first non-empty entry: its metrics set textH and
		// textW, then the block below draws every non-empty entry on page 1 and breaks, so textH
		// is the line height of that first entry.
		for(int j=0; j<waterMarkContents.length; j++){
			if("".equals(StringUtil.nullToStr(waterMarkContents[j])))continue;
 			
			//获取水印文件的高度和宽度
			JLabel label = new JLabel();
			markContent = waterMarkContents[j];
			label.setText(markContent);
			FontMetrics metrics = label.getFontMetrics(label.getFont());
			
			if(textH < metrics.getHeight())
				textH = metrics.getHeight();
			if(textW < metrics.stringWidth(label.getText()))
				textW = metrics.stringWidth(label.getText());
			
			PdfGState gs = new PdfGState();
			//透明度设置
			gs.setFillOpacity(0.5f);
			// Opacity 0.5 and the 10-point size below are fixed here, not taken from SystemConfig.
			gs.setStrokeOpacity(0.5f);
			
			Rectangle pageSizeWithRotation = null;
			// 只处理第一页
			int i = 1;
			// With zero pages this test fails on every pass, and the stamper only copies the
			// document.
			if (i < total) {
				//content:上层
				
				PdfContentByte content = stamper.getOverContent(i);
				content.saveState();
				content.setGState(gs);
				
				//设置字体及字号
				content.setColorFill(BaseColor.LIGHT_GRAY); 
				content.beginText();
				content.setFontAndSize(base, 10/* 字体大小 */);
                //设置水印
      			pageSizeWithRotation = reader.getPageSizeWithRotation(i);
      			float pageHeight = pageSizeWithRotation.getHeight();
      			float pageWidth = pageSizeWithRotation.getWidth();
                // 确定水印放置的位置
                int height ;
                int width ;
                // Lines are right-aligned 10 units from the right edge, stacked downward from 90
                // units below the top, textH apart. Null and empty entries are skipped but keep
                // their line.
                width = (int) pageWidth - 10;
            	// With page height 842 and textH 16, entry 0 lands at 752 - 16 = 736 and entry 2
            	// at 752 - 48 = 704.
            	height = (int) pageHeight-90;
                //设置文字及其他属性
            	for(int z=0; z<waterMarkContents.length; z++)	
            		if(!"".equals(StringUtil.nullToStr(waterMarkContents[z])))
    				content.showTextAligned(PdfContentByte.ALIGN_RIGHT, waterMarkContents[z]/* 记录要显示的所有文字 */, Integer.valueOf(width)/* 未旋转前所在位置 */,
    						Integer.valueOf(height)-textH*(z+1), (float)0/* 旋转角度 */);
				content.endText();
				content.restoreState();
				// Every line is drawn in this one pass, so the loop ends here.
				break;
			}
			
		}
		// Closing the stamper writes the output; the reader is closed after it.
		stamper.close();
		reader.close();
	}
}
