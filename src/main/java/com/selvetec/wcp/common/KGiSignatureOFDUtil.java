/*
 * Applies, removes, verifies and lists electronic seals on OFD documents, using an OFD processing
 * library and a remote signing server. Each method creates a KGOfdHummer for the source file, with
 * a target file when it writes, queues one or more execute objects with addExecute, and runs them
 * all with one doExecute. Each signing method also opens ofd_server.pfx from the class path root
 * and hands that stream to every server signer it builds. The short overloads fill in the key
 * serial and password from SystemConfig. Exceptions inside each method's try block are logged and
 * turned into false, an error string or null.
 */
package com.selvetec.wcp.common;

import com.kgofd.kgcore.enmu.KGServerTypeEnum;
import com.kgofd.ofd.KGOfdHummer;
import com.kgofd.ofd.enmu.XYType;
import com.kgofd.ofd.executes.DeleteSignature;
import com.kgofd.ofd.executes.OfdElectronicSeal4KG;
import com.kgofd.ofd.executes.OfdSignDetails;
import com.kgofd.ofd.executes.entity.SignInfo;
import com.kgofd.ofd.signinter.SignatureInterByServer;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.common.LicenseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KGiSignatureOFDUtil {
    private static final Logger logger = LoggerFactory.getLogger(KGSurReadDCSUtil.class);
    /**
     * Loaded once at class initialisation. A LicenseException is only logged and leaves this null,
     * and the signing methods read it outside their try blocks.
     */
    private static SystemConfig systemConfig;
    static{
        try {
            systemConfig = SystemConfig.getInstance();
        } catch (LicenseException e) {
            logger.error(e.getMessage(),e);
        }
    }
    
    /**
     * 通过文字在文档添加数字签名
     * 
     * @param sourceFile
     * @param targetFile
     * @param signName
     * @param text
     * @param pagens
     * @return
     */
    public static boolean digitalSignatureByText(String sourceFile, String targetFile, String signName, String text, int[] pagens) {
        // Fills in the configured default key serial and password, then delegates to the full
        // overload.
        String keySN = systemConfig.getKgiSignatureOFDKeySN();
        String keyPassword = systemConfig.getKgiSignatureOFDPassword();
        return digitalSignatureByText(sourceFile,targetFile,keySN,keyPassword,signName,text,pagens);
    }

    /**
     * 通过文字在文档添加数字签名
     * 
     * @param sourceFile
     * @param targetFile
     * @param keySN
     * @param keyPassword
     * @param signName
     * @param text
     * @param pagens
     * @return
     */
    public static boolean digitalSignatureByText(String sourceFile, String targetFile, 
            String keySN, String keyPassword, String signName, String text, int[] pagens) {
        // Starts true and only becomes false through an exception while signing or while closing
        // the certificate.
        boolean result = true;

        KGOfdHummer hummer = null;
        FileInputStream cert = null;          
        String serverUrl = systemConfig.getKgiSignatureOFDServerUrl();
        systemConfig.getKgiSignatureOFDCertPwd();
        // Requires the class path root to be a directory on disk. Otherwise new File(URI) throws
        // before the try block, so the caller gets an exception instead of false.
        String certPath = new File(URI.create(KGiSignatureOFDUtil.class.getResource("/").toString())).getPath() + File.separator + "ofd_server.pfx";
        try {
            cert = new FileInputStream(certPath);
            // The document is read from sourceFile and the output is directed to targetFile;
            // nothing is applied until doExecute runs.
            hummer = KGOfdHummer.createInstance(sourceFile, null, targetFile);
            OfdElectronicSeal4KG ofdElectronicSeal4KG = new OfdElectronicSeal4KG(serverUrl, keySN, keyPassword, signName);
            ofdElectronicSeal4KG.setType(KGServerTypeEnum.AUTO_GM);
            ofdElectronicSeal4KG.setVerifySeal(false);
            // The seal and the server signer refer to each other. The signer is built from the
            // seal, given the certificate stream, then set back on the seal; all of this happens
            // before doExecute uses it.
            SignatureInterByServer signatureInterByServer = new SignatureInterByServer(ofdElectronicSeal4KG, serverUrl);
            signatureInterByServer.setCer(cert);
            ofdElectronicSeal4KG.setInfomation(signatureInterByServer);
            // Position here is given by text, where the XY overload uses coordinates instead.
            // pagens lists the pages to seal.
            ofdElectronicSeal4KG.setText(text);
            ofdElectronicSeal4KG.setPagen(pagens);
            hummer.addExecute(ofdElectronicSeal4KG);
            hummer.doExecute();
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            result = false;
        } finally {
            // The certificate is closed whether or not signing succeeded, and a failing close
            // turns a successful signing into false.
            try {
                if (cert != null) {
                    cert.close();
                }
            } catch (IOException e) {
                result = false;
            }
        }
        
        return result;
    }    
    
    
    /**
     * 通过坐标在文档添加数字签名
     * @param sourceFile
     * @param targetFile
     * @param signName
     * @param xyType
     * @param x
     * @param y
     * @param pagens
     * @return
     */
    public static boolean digitalSignatureByXY(String sourceFile, String targetFile, String signName, XYType xyType, float x, float y, int[] pagens) {
        // Same defaulting as the text overload, then delegates to the full XY overload.
        String keySN = systemConfig.getKgiSignatureOFDKeySN();
        String keyPassword = systemConfig.getKgiSignatureOFDPassword();
        return digitalSignatureByXY(sourceFile,targetFile,keySN,keyPassword,signName,xyType,x,y,pagens);
    }

    /**
     * 通过坐标在文档添加数字签名
     * @param sourceFile
     * @param targetFile
     * @param keySN
     * @param keyPassword
     * @param signName
     * @param xyType
     * @param x
     * @param y
     * @param pagens
     * @return
     */
    public static boolean digitalSignatureByXY(String sourceFile, String targetFile, String keySN, String keyPassword, String signName, 
            XYType xyType, float x, float y, int[] pagens) {
        boolean result = true;        

        KGOfdHummer hummer = null;
        FileInputStream cert = null;          
        String serverUrl = systemConfig.getKgiSignatureOFDServerUrl();
        String certPath = new File(URI.create(KGiSignatureOFDUtil.class.getResource("/").toString())).getPath() + File.separator + "ofd_server.pfx";
        try {
            cert = new FileInputStream(certPath);
            hummer = KGOfdHummer.createInstance(sourceFile, null, targetFile);
            OfdElectronicSeal4KG ofdElectronicSeal4KG = new OfdElectronicSeal4KG(serverUrl, keySN, keyPassword, signName);
            ofdElectronicSeal4KG.setType(KGServerTypeEnum.AUTO_GM);
            ofdElectronicSeal4KG.setVerifySeal(false);
            SignatureInterByServer signatureInterByServer = new SignatureInterByServer(ofdElectronicSeal4KG, serverUrl);
            signatureInterByServer.setCer(cert);
            ofdElectronicSeal4KG.setInfomation(signatureInterByServer);
            // xyType here is already the OFD library's enum, so no name conversion is needed,
            // unlike in digitalMultipleSignature.
            ofdElectronicSeal4KG.setXY(xyType, x, y);
            ofdElectronicSeal4KG.setPagen(pagens);
            hummer.addExecute(ofdElectronicSeal4KG);
            hummer.doExecute();
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            result = false;
        } finally {
            try {
                if (cert != null) {
                    cert.close();
                }
            } catch (IOException e) {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * 添加多个数字签名
     * @param sourceFile
     * @param targetFile
     * @param signs
     * @return
     */
    public static boolean digitalMultipleSignature(String sourceFile, String targetFile, List<KGiSignature> signs) {
        boolean result = true;
        
        KGOfdHummer hummer = null;
        FileInputStream cert = null;          
        String serverUrl = systemConfig.getKgiSignatureOFDServerUrl();
        String certPath = new File(URI.create(KGiSignatureOFDUtil.class.getResource("/").toString())).getPath() + File.separator + "ofd_server.pfx";
        String defaultKeySN = systemConfig.getKgiSignatureOFDKeySN(); 
        String defaultKeyPassword = systemConfig.getKgiSignatureOFDPassword();
        try {
            cert = new FileInputStream(certPath);
            hummer = KGOfdHummer.createInstance(sourceFile, null, targetFile);
            // All seals are queued on one hummer and applied by one doExecute, so they land in the
            // same target file and share the one certificate stream. A failure on any entry, or a
            // null list, makes the whole call return false.
            for(KGiSignature sign : signs) {
                String keySN = sign.getKeySN();
                String keyPassword = sign.getKeyPassword();
                // An empty keySN replaces both the serial and the password with the defaults, even
                // when the entry carries its own password.
                if(StringUtils.isEmpty(keySN)) {
                    keySN = defaultKeySN;
                    keyPassword = defaultKeyPassword;
                }
                String signName = sign.getSignName();
                
                OfdElectronicSeal4KG ofdElectronicSeal4KG = new OfdElectronicSeal4KG(serverUrl, keySN, keyPassword, signName);
                ofdElectronicSeal4KG.setType(KGServerTypeEnum.AUTO_GM);
                ofdElectronicSeal4KG.setVerifySeal(false);
                SignatureInterByServer signatureInterByServer = new SignatureInterByServer(ofdElectronicSeal4KG, serverUrl);
                signatureInterByServer.setCer(cert);
                ofdElectronicSeal4KG.setInfomation(signatureInterByServer);
                
                // Text takes precedence; coordinates are used only when text is null or empty. In
                // that case a null xyType throws NullPointerException and a name missing from the
                // OFD enum makes valueOf throw IllegalArgumentException, and both are caught and
                // give false.
                if(StringUtils.isNotEmpty(sign.getText())) {
                    ofdElectronicSeal4KG.setText(sign.getText());
                } else {
                    com.kgofd.ofd.enmu.XYType xyType = com.kgofd.ofd.enmu.XYType.valueOf(sign.getXyType().toString());
                    ofdElectronicSeal4KG.setXY(xyType, sign.getX(), sign.getY());
                }
                ofdElectronicSeal4KG.setPagen(sign.getPages());
                hummer.addExecute(ofdElectronicSeal4KG);
            }
            hummer.doExecute();
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            result = false;
        } finally {
            try {
                if (cert != null) {
                    cert.close();
                }
            } catch (IOException e) {
                result = false;
            }
        }
        
        return result;
    }

    /**
     * 删除文档中的数字签名
     * @param sourceFile
     * @param targetFile
     * @return
     */
    public static boolean deleteDigitalSignatures(String sourceFile, String targetFile) {
        boolean result = true;
        
        KGOfdHummer hummer = null;
        try {
            // Removing signatures needs neither the certificate nor the signing server.
            hummer = KGOfdHummer.createInstance(sourceFile, null, targetFile);
            DeleteSignature deleteSignature = new DeleteSignature();
            hummer.addExecute(deleteSignature);
            hummer.doExecute();    
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            result = false;
        }
                
        return result;
    }
    
    /**
     * 验证数字签名
     * @param sourceFile
     * @return
     */
    public static String verifyDigitalSignatures(String sourceFile) {
        // An empty result means no failed verification: either every signature verified or the
        // list was empty.
        String result = "";
        
        KGOfdHummer hummer = null;
        try {
            // No target file is given, since this only reads the signatures.
            hummer = KGOfdHummer.createInstance(sourceFile, null);
            OfdSignDetails signDetails = new OfdSignDetails();
            hummer.addExecute(signDetails);
            hummer.doExecute();
            List<SignInfo> signInfos = signDetails.getSignInfos();
            // Each failing signature adds its reason followed by ";", so two failures with reasons
            // A and B give "A;B;". An exception appends its own entry after any reasons already
            // collected.
            for(SignInfo signInfo : signInfos) {
                boolean verify = signInfo.verifySign(signDetails);
                if(!verify) {
                    result += (signInfo.getFailReason()+";");
                }
            }   
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            result += ("数字签名验证失败：" + e.getMessage() + ";");
        }
                
        return result;
    }
    
    /**
     * 获取数字签名信息
     * @param sourceFile
     * @return
     */
    public static List<SignInfo> getElectronicSealDetails(String sourceFile) {    
        KGOfdHummer hummer = null;
        List<SignInfo> signinfos = null;
        try {
            hummer = KGOfdHummer.createInstance(sourceFile, null);
            OfdSignDetails signDetails = new OfdSignDetails();
            hummer.addExecute(signDetails);
            hummer.doExecute();
            signinfos = signDetails.getSignInfos();
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
                
        // Null when an exception occurred; otherwise the list produced by the library.
        return signinfos;
    }
}
