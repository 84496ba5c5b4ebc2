package com.selvetec.wcp.common;

import com.selvetec.wcp.configsettting.SystemConfig;

import org.im4java.core.ConvertCmd;
import org.im4java.core.IMOperation;

/**
 * 用 ImageMagick（im4java 调用 convert）生成图片缩略图。
 * <p>
 * The thumbnail fits inside the small width and/or height that were set, keeping the aspect
 * ratio and never enlarging the image. With neither set, the image is scaled by the scale factor
 * (0.7 gives 70% of the original size).
 */
public class ImageUtil2 {

    private double scale = 1.0;
    private Integer smallWidth;
    private Integer smallHeight;

    /**
     * 缩放比例，未设置宽高时使用
     */
    public void SetScale(double scale) {
        this.scale = scale;
    }

    /**
     * 缩略图最大宽度（像素）
     */
    public void SetSmallWidth(Integer smallWidth) {
        this.smallWidth = smallWidth;
    }

    /**
     * 缩略图最大高度（像素）
     */
    public void SetSmallHeight(Integer smallHeight) {
        this.smallHeight = smallHeight;
    }

    /**
     * 生成 srcPath 的缩略图，写到 targetPath（格式按 targetPath 的扩展名）
     */
    public void getImageThumbnail(String srcPath, String targetPath) throws Exception {
        IMOperation operation = new IMOperation();
        // [0] takes the first frame, so a GIF or multi-page TIF gives a single image.
        operation.addImage(srcPath + "[0]");
        boolean hasWidth = smallWidth != null && smallWidth > 0;
        boolean hasHeight = smallHeight != null && smallHeight > 0;
        if (hasWidth || hasHeight) {
            // "WxH>" / "W>" / "xH>": fit inside the box, only ever shrinking.
            String geometry = (hasWidth ? String.valueOf(smallWidth) : "") + (hasHeight ? "x" + smallHeight : "") + ">";
            operation.addRawArgs("-thumbnail", geometry);
        } else {
            operation.addRawArgs("-thumbnail", Math.round(scale * 100) + "%");
        }
        operation.addImage(targetPath);

        ConvertCmd cmd = new ConvertCmd();
        // As in ImageUtil: on Windows the ImageMagick folder comes from the settings, elsewhere
        // convert must be on the PATH.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            cmd.setSearchPath(SystemConfig.getInstance().getImageMagickPath());
        }
        cmd.run(operation);
    }
}
