/*
 * Serves the login captcha. Each request makes a fresh code, stores it in the session, and streams
 * it as a PNG that browsers are told not to cache. generateRandomCode takes its length from the
 * system config through codeLength. createImage sizes the picture to that length, so a longer code
 * widens the image instead of crowding the characters.
 */
package com.selvetec.wcp.web.controller;

import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.common.LicenseException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 登录验证码图片
 * 每次请求生成新的验证码，存入会话属性 checkcode（AccountController.loginIn 不区分大小写比对）
 */
@Controller
public class DrawImage {

    /**
     * 验证码字符：去掉了易混淆的 0/O、1/I/L
     */
    private static final char[] CODE_CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ".toCharArray();

    /**
     * 默认位数（verificationCodeType 为 "4Bit"）
     */
    private static final int DEFAULT_LENGTH = 4;

    /**
     * 验证码类型中的位数，如 "4Bit"、"6Bit"
     */
    private static final Pattern LENGTH_PATTERN = Pattern.compile("^(\\d{1,2})Bit$", Pattern.CASE_INSENSITIVE);

    /**
     * Horizontal space per character; the image height is fixed.
     */
    private static final int CHAR_WIDTH = 22;
    private static final int HEIGHT = 36;

    /**
     * One shared generator for code characters, noise lines, angles and colours.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 输出验证码图片，并把验证码存入会话
     */
    @RequestMapping("/account/drawImage")
    public void drawImage(HttpServletRequest request, HttpServletResponse response) throws IOException, LicenseException {
        String code = generateRandomCode(SystemConfig.getInstance());
        // Each request overwrites the previous code, so only the most recently drawn image is
        // valid.
        request.getSession().setAttribute("checkcode", code);

        // Without these headers a cached image could show a code that no longer matches the
        // session.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache, no-store");
        response.setDateHeader("Expires", 0);
        response.setContentType("image/png");
        try (OutputStream out = response.getOutputStream()) {
            ImageIO.write(createImage(code), "png", out);
        }
    }

    /**
     * 按系统配置的验证码类型生成随机验证码，"nBit" 为 n 位，无法识别时为 4 位
     */
    public static String generateRandomCode(SystemConfig config) {
        // With a 31-character alphabet, a 4-character code has 31^4 = 923521 possibilities.
        int length = codeLength(config.getVerificationCodeType());
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            code.append(CODE_CHARS[RANDOM.nextInt(CODE_CHARS.length)]);
        }
        return code.toString();
    }

    private static int codeLength(String verificationCodeType) {
        if (verificationCodeType != null) {
            Matcher m = LENGTH_PATTERN.matcher(verificationCodeType);
            // The pattern is anchored and allows one or two digits: "6Bit" and "6bit" give 6,
            // while "0Bit", "100Bit" or any other text give 4.
            if (m.find() && Integer.parseInt(m.group(1)) > 0) {
                return Integer.parseInt(m.group(1));
            }
        }
        return DEFAULT_LENGTH;
    }

    /**
     * 绘制验证码：浅色背景、干扰线、随机颜色与角度的字符
     */
    private static BufferedImage createImage(String code) {
        // A 4-character code gives 22 * 4 + 16 = 104 pixels, an 8-pixel margin on each side.
        int width = CHAR_WIDTH * code.length() + 16;
        BufferedImage image = new BufferedImage(width, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(randomColor(220, 250));
            g.fillRect(0, 0, width, HEIGHT);

            g.setStroke(new BasicStroke(1.2f));
            // Lines are drawn before the text, so the characters stay on top of the noise.
            for (int i = 0; i < 8; i++) {
                g.setColor(randomColor(140, 200));
                g.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(HEIGHT), RANDOM.nextInt(width), RANDOM.nextInt(HEIGHT));
            }

            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
            for (int i = 0; i < code.length(); i++) {
                // A whole-degree angle from -20 to 20, converted to radians.
                double angle = (RANDOM.nextInt(41) - 20) * Math.PI / 180;
                int x = 8 + i * CHAR_WIDTH;
                int y = 27;
                g.setColor(randomColor(20, 120));
                // Rotates about a point near the character's centre, then turns back the same
                // amount, so each character's tilt does not carry over to the next.
                g.rotate(angle, x + CHAR_WIDTH / 2.0, y - 10);
                g.drawString(String.valueOf(code.charAt(i)), x + 3, y);
                g.rotate(-angle, x + CHAR_WIDTH / 2.0, y - 10);
            }
        } finally {
            g.dispose();
        }
        return image;
    }

    private static Color randomColor(int min, int max) {
        // Each channel is drawn from min up to but not including max, so with (220, 250) the
        // background stays light and with (20, 120) the text stays dark.
        return new Color(min + RANDOM.nextInt(max - min), min + RANDOM.nextInt(max - min), min + RANDOM.nextInt(max - min));
    }
}
