/*
 * Image processing helpers built on two back ends. Most methods drive the ImageMagick convert,
 * identify and composite programs through im4java, while addWaterMark2Img and addImageWatermarking
 * draw text with Java2D and write JPEG output. getImageCommand is the shared factory for the
 * ImageMagick commands, and only on Windows it points them at the install path from SystemConfig.
 * Each ImageMagick method builds an IMOperation whose argument order mirrors the command line
 * (settings, inputs, then output) and runs it. Apart from getImageInfo and the direct path of
 * resizeImage, errors are logged rather than thrown, and the Java2D methods report success as a
 * boolean.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.common.LicenseException;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.im4java.core.CompositeCmd;
import org.im4java.core.ConvertCmd;
import org.im4java.core.IM4JavaException;
import org.im4java.core.IMOperation;
import org.im4java.core.IdentifyCmd;
import org.im4java.core.ImageCommand;
import org.im4java.process.ArrayListOutputConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片处理：水印添加、分辨率修改、图片转换等处理工具类
 * @Description 在服务器上部署时，应检查imageMagick的路径是否正确，否则对图片的操作将无效
 */
public class ImageUtil {
    private static final String COMMAND_TYPE_CONVERT = "convert";
    private static final String COMMAND_TYPE_IDENTIFY = "identify";
    private static final String COMMAND_TYPE_COMPOSITE = "composite";
    private static final Logger logger = LoggerFactory.getLogger(ImageUtil.class);

    /**
     * 获取imageMagick处理图片的命令对象
     * @param comm COMMAND_TYPE常量
     * @return
     */
    private static ImageCommand getImageCommand(String comm) throws LicenseException {
        Object o = null;
        if (COMMAND_TYPE_CONVERT.equals(comm)) {
            o = new ConvertCmd();

        } else if (COMMAND_TYPE_IDENTIFY.equals(comm)) {
            o = new IdentifyCmd();

        } else if (COMMAND_TYPE_COMPOSITE.equals(comm)) {
            o = new CompositeCmd();
        }

        // 只有windows环境下设置imageMagick的路径
        if (o != null && System.getProperty("os.name").toLowerCase().contains("windows")) {
            // 从配置读取imageMagick的路径
            SystemConfig systemConfig = SystemConfig.getInstance();
            ((ImageCommand) o).setSearchPath(systemConfig.getImageMagickPath());
        }
        return (ImageCommand) o;
    }

    /**
     * 获取指定文件的宽/高/目录/文件名等信息
     * @param filePath 文件地址
     * @return
     */
    public static Map<String,Object> getImageInfo(String filePath) throws Exception {
        IMOperation op = new IMOperation();
        // Asks identify to print width, height, directory, filename and file size as one
        // comma-separated line; e.g. a line starting 800,600,/data/img,a.jpg becomes width 800,
        // height 600, directory /data/img and filename a.jpg.
        op.format("%w,%h,%d,%f,%b");
        op.addImage(filePath);
        IdentifyCmd identifyCmd = (IdentifyCmd) ImageUtil.getImageCommand(COMMAND_TYPE_IDENTIFY);
        ArrayListOutputConsumer output = new ArrayListOutputConsumer();
        identifyCmd.setOutputConsumer(output);
        identifyCmd.run(op);
        ArrayList<String> cmdOutput = output.getOutput();
        // Any output other than exactly one line, including no output, returns null instead of a
        // map.
        if(cmdOutput.size() != 1) {
            return null;
        }
        String line = cmdOutput.get(0);
        // Fields are split on commas and taken by position; the size field is printed by identify
        // but not put into the map.
        String[] arr = line.split(",");
        Map<String,Object> info = new HashMap<>();
        info.put("width",Integer.parseInt(arr[0]));
        info.put("height",Integer.parseInt(arr[1]));
        info.put("directory",arr[2]);
        info.put("filename",arr[3]);
        return info;
    }

    /**
     * 改变图片尺寸
     * @param srcPath
     * @param targetPath
     * @param width
     * @param height
     * @param sample true为缩放,false为采样
     * @param quality
     * @throws LicenseException
     * @throws InterruptedException
     * @throws IOException
     * @throws IM4JavaException
     */
    public static void resizeImage(String srcPath, String targetPath, Integer width, Integer height, boolean sample, Double quality)
            throws LicenseException, InterruptedException, IOException, IM4JavaException {
        // 如果宽或高有一个为空，则交由scaleResizeImage处理
        if (width == null || height == null) {
            // A missing width or height goes to scaleResizeImage, which catches its own errors, so
            // this path does not throw the declared exceptions.
            scaleResizeImage(srcPath, targetPath, width, height, sample, quality);
            return;
        }
        IMOperation operation = new IMOperation();
        operation.addImage(srcPath);
        // sample true selects resize, which scales smoothly, and false selects sample, which picks
        // pixels without interpolation, as the javadoc states.
        if (sample) {
            operation.resize(width, height);
        } else {
            operation.sample(width, height);
        }
        // Quality is passed only when given; otherwise ImageMagick uses its default for the output
        // format.
        if (quality != null) {
            operation.quality(quality);
        }
        // The target is added last because convert treats the final image argument as the output.
        operation.addImage(targetPath);
        ConvertCmd cmd = (ConvertCmd) ImageUtil.getImageCommand(COMMAND_TYPE_CONVERT);
        cmd.run(operation);
    }

    /**
     * 改变图片尺寸，宽或高可以为空
     * @param srcPath
     * @param targetPath
     * @param width
     * @param height
     * @param sample true为缩放,false为采样
     * @param quality
     */
    public static void scaleResizeImage(String srcPath, String targetPath, Integer width, Integer height, boolean sample, Double quality) {
        // Same operation as resizeImage, but a null width or height is passed straight to resize
        // or sample, and any failure is logged instead of thrown.
        try {
            IMOperation operation = new IMOperation();
            operation.addImage(srcPath);
            if (sample) {
                operation.resize(width, height);
            } else {
                operation.sample(width, height);
            }
            if (quality != null) {
                operation.quality(quality);
            }
            operation.addImage(targetPath);
            ConvertCmd cmd = (ConvertCmd) ImageUtil.getImageCommand(COMMAND_TYPE_CONVERT);
            cmd.run(operation);
        } catch (Exception e) {
            logger.error("生成图片缩略图出错", e);
        }
    }

    /**
     * 添加文字水印
     * @param srcPath
     * @param targetPath
     * @param content
     * @param font
     * @param position "center"表示中央,"east","northeast"等表示四个角
     * @param fontSize
     * @param x 距离居中位置的x坐标
     * @param y 距离居中位置的y坐标
     * @param color 水印的颜色
     */
    public static void waterMarkWithTxt(String srcPath, String targetPath, String content, String font, String position, int fontSize, int x, int y, String color) {
        try {
            IMOperation operation = new IMOperation();
            // Builds a draw primitive of the form text x,y'content'. Backslashes are doubled
            // before single quotes are escaped, so the backslashes added for quotes are not
            // doubled again and a quote inside the text cannot end the string early, e.g. it's
            // becomes it\'s.
            operation.font(font).gravity(position).pointsize(fontSize).fill(color).draw("text " + x + "," + y + "\'" + content.replace("\\", "\\\\").replace("\'", "\\\'") + "\'");
            // The input and then the output are appended after the drawing settings, matching the
            // convert command-line order.
            operation.addImage(srcPath);
            operation.addImage(targetPath);

            ConvertCmd cmd = (ConvertCmd) ImageUtil.getImageCommand(COMMAND_TYPE_CONVERT);
            cmd.run(operation);
        } catch (Exception e) {
            logger.error("添加文字水印出错", e);
        }
    }

    /**
     * 添加图片水印
     * @param waterMarkPath 水印图片
     * @param srcPath 源图片
     * @param targetPath 目标图片
     * @param width 宽度
     * @param height 高度
     * @param x 距离居中位置的x坐标
     * @param y 距离居中位置的y坐标
     * @param alpha 透明度
     */
    public static void waterMarkWithImg(String waterMarkPath, String srcPath, String targetPath, int width, int height, int x, int y, int alpha) {
        try {
            IMOperation operation = new IMOperation();
            // dissolve sets the overlay's opacity as a percentage, and geometry gives the
            // overlay's width x height +x +y.
            operation.dissolve(alpha);
            operation.geometry(width, height, x, y);
            // composite takes the overlay first, then the base image, then the output path.
            operation.addImage(waterMarkPath);
            operation.addImage(srcPath);
            operation.addImage(targetPath);

            CompositeCmd cmd = (CompositeCmd) ImageUtil.getImageCommand(COMMAND_TYPE_COMPOSITE);
            cmd.run(operation);
        } catch (Exception e) {
            logger.error("添加图片水印出错", e);
        }
    }

    /**
     * 图片格式转换
     * @param srcPath
     * @param targetPath
     * @param format
     */
    public static void convertImage(String srcPath, String targetPath, String format) {
        try {
            IMOperation operation = new IMOperation();
            operation.addImage(srcPath);
            // The format: prefix makes ImageMagick write that format whatever the target's
            // extension, e.g. png with out.jpg writes PNG data to out.jpg.
            operation.addImage(format + ":" + targetPath);

            ConvertCmd cmd = (ConvertCmd) ImageUtil.getImageCommand(COMMAND_TYPE_CONVERT);
            cmd.run(operation);
        } catch (Exception e) {
            logger.error("转换图片格式出错", e);
        }
    }

    /**
     * 图片转换为多分辨率TIFF格式
     * @param srcPath
     * @param targetPath
     */
    public static void convertToMultiResolutionTiff(String srcPath, String targetPath) {
        try {
            IMOperation operation = new IMOperation();
            operation.addImage(srcPath);
            // Output is a tiled pyramid TIFF (ptif:) with 256x256 JPEG-compressed tiles, so
            // viewers can load one resolution level and region at a time.
            operation.define("tiff:tile-geometry=256x256");
            operation.compress("jpeg");
            operation.addImage("ptif:"+targetPath);

            ConvertCmd cmd = (ConvertCmd) ImageUtil.getImageCommand(COMMAND_TYPE_CONVERT);
            cmd.run(operation);
        } catch (Exception e) {
            logger.error("图片转换为TIF格式出错", e);
        }
    }

    /**
     * 获取字体
     */
    public static void getFont() {
        try {
            IMOperation op = new IMOperation();
            // Runs convert -list font, which prints the installed fonts; no output consumer is
            // attached and the method returns nothing.
            op.list("font");
            ConvertCmd cmd = (ConvertCmd) ImageUtil.getImageCommand(COMMAND_TYPE_CONVERT);
            cmd.run(op);
        } catch (Exception e) {
            logger.error("图片处理获取字体出错", e);
        }
    }

    /**
     * 根据文件扩展名判断是否为图片
     * @param extension
     * @return
     */
    public static boolean isImg(String extension) {
        // The extension must include the leading dot and is compared case-insensitively, so .JPG
        // matches but jpg does not; a null extension throws NullPointerException.
        switch (extension.toLowerCase()) {
            case ".jpg":
            case ".png":
            case ".image":
            case ".tif":
            case ".jpeg":
            case ".bmp":
            case ".gif":return true;
            default:return false;
        }
    }

    /**
     * 给图片添加文字水印
     * @param source 源文件
     * @param target 目标文件
     * @param watermarkText 水印名称
     * @return
     */
    public static boolean addWaterMark2Img(String source, String target, String watermarkText) throws LicenseException {
        // The text is split at each closing bracket and any remaining brackets are removed, e.g.
        // A[B]C gives AB and C; each segment is drawn separately.
        String[] split = watermarkText.split("]");
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].replaceAll("\\[","").replaceAll("]","");
        }
        List<String> waterMarkContentList = new ArrayList<>();
        waterMarkContentList.addAll(Arrays.asList(split));

        // 用java自带的API给图片加水印
        try {
            File srcImgFile = new File(source);
            // 读取源图片
            Image srcImg = ImageIO.read(srcImgFile);
            // ImageIO.read returns null for unsupported formats, so getWidth then throws and the
            // catch returns false.
            int srcImgWidth = srcImg.getWidth(null);
            int srcImgHeight = srcImg.getHeight(null);
            // 加水印
            int x = 20;
            int y = 40;
            // Font size grows by 3 points per full 300 pixels of width through integer division,
            // e.g. 1200 px gives 12; below 300 px it is 0, so a 10-point font at offset 5,10 is
            // used instead.
            int size = srcImgWidth / 300 * 3;
            if (size == 0) {
                size = 10;
                x = 5;
                y = 10;
            }
            // An RGB buffer drops any alpha channel, which suits the JPEG written at the end.
            BufferedImage bufImg = new BufferedImage(srcImgWidth, srcImgHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bufImg.createGraphics();
            g.drawImage(srcImg, 0, 0, srcImgWidth, srcImgHeight, null);
            Color color = Color.GRAY;
            g.setColor(color);
            java.awt.Font font = new java.awt.Font("宋体", Font.PLAIN, size);
            g.setFont(font);
            for(int i = 0 ; i < waterMarkContentList.size() ; i ++) {
                String waterMarkContent = waterMarkContentList.get(i);
                // Segments share one baseline and start 28 pixels apart, whatever the font size or
                // text width.
                g.drawString(waterMarkContent, x+ i*28, y);
            }
            g.dispose();
            // 输出图片
            try (FileOutputStream outImgStream = new FileOutputStream(target)) {
                // JPEG data is written whatever the target's extension.
                ImageIO.write(bufImg, "jpg", outImgStream);
                outImgStream.flush();
            }
            return true;
        } catch (Exception e) {
            logger.error("生成图片水印出错：", e);
            return false;
        }
    }

    /**
     * 给图片添加文字水印并添加旋转角度。
     * @param filePath  需要添加水印的图片绝对路径
     * @param fileAddress 添加水印后的图片输出路径
     * @param watermarkingName 水印文字
     * @return
     */
    public static boolean addImageWatermarking(String filePath, String fileAddress, String watermarkingName) {
        try {
            java.io.File newFile = new File(filePath);
            Image image = ImageIO.read(newFile);
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            // Font size is 10 points per full 300 pixels of width, e.g. 1200 px gives 40, with 10
            // as the floor for images narrower than 300 px.
            int size  = width / 300 * 10;
            if (size == 0) {
                size = 10;
            }
            java.awt.Font font = new java.awt.Font("宋体", java.awt.Font.BOLD, size);
            BufferedImage  bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = bufferedImage.createGraphics();
            graphics.drawImage(image, 0, 0, width, height, null);
            graphics.setColor(Color.lightGray);
            graphics.setFont(font);
            // SRC_ATOP at 0.5 draws the text half-transparent over the copied image.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.5f));
            // The whole canvas is rotated 45 degrees counter-clockwise about the bottom-right
            // corner, so the grid below runs along the diagonal.
            graphics.rotate(Math.toRadians(-45), (double) width, (double) height);
            // The JLabel only supplies FontMetrics for the font; waterWidth is the text's pixel
            // width and serves as the grid spacing in both directions.
            JLabel label = new JLabel(watermarkingName);
            FontMetrics metrics = label.getFontMetrics(font);
            int waterWidth = metrics.stringWidth(label.getText());
            // E.g. height 1000 with text width 300 gives 3 + 100 = 103 rows, and a 1000 px wide
            // image gets 3 columns; both are raised to at least 1. An empty watermark gives width
            // 0, so the division throws and the catch returns false.
            int rowsNumber = height / waterWidth + height % waterWidth;
            int columnsNumber = width / waterWidth;
            if (rowsNumber < 1) {
                rowsNumber = 1;
            }
            if (columnsNumber < 1) {
                columnsNumber = 1;
            }
            //循环添加行数和每行的个数
            for (int j = 0; j < rowsNumber; j++) {
                for (int i = 0; i < columnsNumber; i++) {
                    // Copies are placed at multiples of waterWidth in the rotated coordinates, and
                    // anything falling outside the image is clipped.
                    graphics.drawString(watermarkingName, i * waterWidth, j * waterWidth);
                }
            }
            graphics.dispose();
            try (FileOutputStream outputStream = new FileOutputStream(fileAddress)) {
                ImageIO.write(bufferedImage, "jpg", outputStream);
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            logger.error("生成图片水印出错：", e);
            return false;
        }
    }

    /**
     * Runs one sample text watermark with fixed local paths, font, position and colour.
     */
    public static void main(String[] args) {
        // 给图片添加文字水印
        waterMarkWithTxt("D:\\壁纸图片\\briefing-img.jpg","D:\\壁纸图片\\briefing-img2.jpg","C003-ZPCR-2020-Y-0001[李明]","宋体","southeast",15,5,5,"red");
    }
}
