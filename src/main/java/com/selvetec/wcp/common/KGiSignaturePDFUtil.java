/*
 * Adds, removes, verifies and inspects electronic seals in PDF files through the KGPdfHummer
 * library. Each signing method reads the server URL, certificate password and temp directory from
 * the shared SystemConfig, loads pdf_server.pfx from the classpath root and writes the signed PDF
 * to the target file. Each signing method builds one or more PdfSignature4KG seal requests and
 * runs doSignature, returning false after logging instead of throwing on any exception. The
 * shorter overloads take the key serial number and password from configuration and delegate. The
 * read-only methods open the source without an output stream and close the hummer in finally.
 */
package com.selvetec.wcp.common;

import com.kinggrid.kgcore.enmu.KGServerTypeEnum;
import com.kinggrid.pdf.KGPdfHummer;
import com.kinggrid.pdf.enmu.XYType;
import com.kinggrid.pdf.executes.DeleteSignature;
import com.kinggrid.pdf.executes.PdfElectronicSealDetails;
import com.kinggrid.pdf.executes.PdfSignature4KG;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.common.LicenseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KGiSignaturePDFUtil {
	private static final Logger logger = LoggerFactory.getLogger(KGSurReadDCSUtil.class);
	/**
	 * Shared configuration read by every signing method, filled once by the static block.
	 */
	private static SystemConfig systemConfig = null;

	static {
		// If getInstance throws LicenseException, the error is only logged and systemConfig keeps
		// its null value.
		try {
			systemConfig = SystemConfig.getInstance();
		} catch (LicenseException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public static boolean digitalSignatureByText(String sourceFile, String targetFile, String signName, String text,
			int[] pagens) {
		// Default-key variant of text positioning: it uses the configured key serial number and
		// password, then calls the full overload.
		String keySN = systemConfig.getKgiSignaturePDFKeySN();
		String keyPassword = systemConfig.getKgiSignaturePDFPassword();
		return digitalSignatureByText(sourceFile, targetFile, keySN, keyPassword, signName, text, pagens);
	}

	public static boolean digitalSignatureByText(String sourceFile, String targetFile, String keySN,
			String keyPassword, String signName, String text, int[] pagens) {
		// Stays true only when signing succeeds and both streams close without an IOException.
		boolean result = true;
		KGPdfHummer hummer = null;
		FileInputStream cert = null;
		FileOutputStream fileOutputStream = null;
		// 金格服务地址
		String serverUrl = systemConfig.getKgiSignaturePDFServerUrl();
		// 证书密码
		String certPwd = systemConfig.getKgiSignaturePDFCertPwd();
		// 签章时产生的临时文件存放目录
		String tempPath = systemConfig.getAttachUploadTempPath() + "signatureFile";
		// 金格签名证书路径
		String certPath = new File(URI.create(KGiSignaturePDFUtil.class.getResource("/").toString())).getPath() + File.separator + "pdf_server.pfx";

		// Creates the temporary directory, with any missing parents, when it is not there yet.
		File tempFileDir = new File(tempPath);
		if (!tempFileDir.exists()) {
			tempFileDir.mkdirs();
		}

		try {
			// FileOutputStream creates or truncates targetFile before signing starts, so a later
			// failure leaves that file incomplete.
			fileOutputStream = new FileOutputStream(targetFile);
			cert = new FileInputStream(certPath);

			// 创建一个KGPdfHummer签章实例
			hummer = KGPdfHummer.createSignature(sourceFile, null, true, fileOutputStream, new File(tempPath), true);
			// The one configured certificate password is passed for both password arguments.
			hummer.setCertificate(cert, certPwd, certPwd);// 设置签名证书

			// 创建签章实例，参数分别为：金格服务地址，服务类型，密钥序列号，密钥密码，印章名称
			PdfSignature4KG pdfSignature4KG = new PdfSignature4KG(serverUrl, KGServerTypeEnum.AUTO, keySN, keyPassword,
					signName);

			pdfSignature4KG.setText(text);// 设置定位文字
			// The page array is passed through unchanged, with no default for null or empty input.
			pdfSignature4KG.setPagen(pagens);

			hummer.setPdfSignature(pdfSignature4KG);
			// Signing writes its output through fileOutputStream into targetFile.
			hummer.doSignature();// 执行电子签章的添加并保存文件

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = false;
		} finally {
			// Streams are closed before the hummer; an IOException on close sets the result to
			// false even after a successful signature.
			try {
				if (cert != null) {
					cert.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				result = false;
			}
			if (hummer != null) {
				hummer.close();
			}
		}
		return result;

	}

	public static boolean digitalSignatureByXY(String sourceFile, String targetFile, String signName,
			com.kinggrid.pdf.enmu.XYType xyType, float x, float y, int[] pagens) {
		// Default-key variant of coordinate positioning, delegating to the full overload below.
		String keySN = systemConfig.getKgiSignaturePDFKeySN();
		String keyPassword = systemConfig.getKgiSignaturePDFPassword();
		return digitalSignatureByXY(sourceFile, targetFile, keySN, keyPassword, signName, xyType, x, y, pagens);
	}

	/**
	 * 
	 * @param sourceFile  源文件
	 * @param targetFile  目标文件
	 * @param signName  签章标识
	 * @param xyType  印章位置类型
	 * @param x  印章位置:x坐标
	 * @param y  印章位置:y坐标
	 * @param pagens     签章位置：页码
	 */
	public static boolean digitalSignatureByXY(String sourceFile, String targetFile, String keySN, String keyPassword,
			String signName, com.kinggrid.pdf.enmu.XYType xyType, float x, float y, int[] pagens) {
		boolean result = true;
		KGPdfHummer hummer = null;
		FileInputStream cert = null;
		FileOutputStream fileOutputStream = null;
		String serverUrl = systemConfig.getKgiSignaturePDFServerUrl();
		String certPwd = systemConfig.getKgiSignaturePDFCertPwd();
		String tempPath = systemConfig.getAttachUploadTempPath() + "signatureFile";
		String certPath = new File(URI.create(KGiSignaturePDFUtil.class.getResource("/").toString())).getPath() + File.separator + "pdf_server.pfx";
		File tempFileDir = new File(tempPath);
		if (!tempFileDir.exists()) {
			tempFileDir.mkdirs();
		}
		try {
			fileOutputStream = new FileOutputStream(targetFile);
			cert = new FileInputStream(certPath);
			// Passes the same temp directory object already created above.
			hummer = KGPdfHummer.createSignature(sourceFile, null, true, fileOutputStream, tempFileDir, true);
			hummer.setCertificate(cert, certPwd, certPwd);
			PdfSignature4KG pdfSignature4KG = new PdfSignature4KG(serverUrl, KGServerTypeEnum.AUTO, keySN, keyPassword,
					signName);
			// 坐标定位：定位类型，x坐标，y坐标
			pdfSignature4KG.setXY(xyType, x, y);
			// A null or empty page array falls back to setPagen(0).
			if (pagens != null && pagens.length > 0) {
				pdfSignature4KG.setPagen(pagens);
			} else {
				pdfSignature4KG.setPagen(0);
			}
			hummer.setPdfSignature(pdfSignature4KG);
			hummer.doSignature();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = false;
		} finally {
			try {
				if (cert != null) {
					cert.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				result = false;
			}
			if (hummer != null) {
				hummer.close();
			}
		}
		return result;
	}

	/**
	 * 多重签名
	 * 
	 * @param sourceFile
	 * @param targetFile
	 * @param signs
	 */
	public static boolean digitalMultipleSignature(String sourceFile, String targetFile, List<KGiSignature> signs) {
		// All seals are queued on one hummer and applied by a single doSignature, so targetFile is
		// written once.
		boolean result = true;
		KGPdfHummer hummer = null;
		FileInputStream cert = null;
		FileOutputStream fileOutputStream = null;
		// Server URL, certificate password and default key come from the PDF settings, matching
		// pdf_server.pfx.
		String serverUrl = systemConfig.getKgiSignaturePDFServerUrl();
		String certPwd = systemConfig.getKgiSignaturePDFCertPwd();
		String tempPath = systemConfig.getAttachUploadTempPath() + "signatureFile";
		String certPath = new File(URI.create(KGiSignaturePDFUtil.class.getResource("/").toString())).getPath() + File.separator + "pdf_server.pfx";
		// Defaults used for any entry that has no key serial number of its own.
		String defaultKeySN = systemConfig.getKgiSignaturePDFKeySN();
		String defaultKeyPassword = systemConfig.getKgiSignaturePDFPassword();
		File tempFileDir = new File(tempPath);
		if (!tempFileDir.exists()) {
			tempFileDir.mkdirs();
		}

		try {
			fileOutputStream = new FileOutputStream(targetFile);
			cert = new FileInputStream(certPath);

			// 创建一个KGPdfHummer签章实例
			hummer = KGPdfHummer.createSignature(sourceFile, null, true, fileOutputStream, new File(tempPath), true);
			hummer.setCertificate(cert, certPwd, certPwd);// 设置签名证书

			// No single signature is set; each seal is queued with addExecute in the loop instead.
			hummer.setPdfSignature(null);

			// An empty signs list queues no seal before doSignature runs.
			for (KGiSignature sign : signs) {
				// 未指定密钥时使用系统默认密钥
				String keySN = sign.getKeySN();
				String keyPassword = sign.getKeyPassword();
				// Key serial and password are replaced as a pair, so an entry with no keySN but
				// its own password still gets the default password.
				if (StringUtils.isEmpty(keySN)) {
					keySN = defaultKeySN;
					keyPassword = defaultKeyPassword;
				}
				String signName = sign.getSignName();
				PdfSignature4KG pdfSignature4KG = new PdfSignature4KG(serverUrl, KGServerTypeEnum.AUTO, keySN,
						keyPassword, signName);
				// Text positioning takes priority; the entry's X/Y type and coordinates are used
				// only when its text is null or empty.
				if (StringUtils.isNotEmpty(sign.getText())) {
					pdfSignature4KG.setText(sign.getText());// 设置定位文字
				} else {
					pdfSignature4KG.setXY(sign.getXyType(), sign.getX(), sign.getY());
				}
				// Each entry supplies its own page array.
				pdfSignature4KG.setPagen(sign.getPages());
				hummer.addExecute(pdfSignature4KG);
			}

			hummer.doSignature();// 执行电子签章的添加并保存文件

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = false;
		} finally {
			try {
				if (cert != null) {
					cert.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				result = false;
			}
			if (hummer != null) {
				hummer.close();
			}
		}
		return result;
	}

	/**
	 * 删除PDF文档中的所有电子签章
	 * 
	 * @param sourceFile
	 * @param targetFile
	 */
	public static boolean deleteDigitalSignatures(String sourceFile, String targetFile) {
		boolean result = true;
		KGPdfHummer hummer = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(targetFile);
			// Opens the source with targetFile as output, without a signing certificate.
			hummer = KGPdfHummer.createInstance(sourceFile, null, true, fileOutputStream, false);

			// 设置执行页码
			hummer.setPagen(0);

			// The queued DeleteSignature is run by doExecute, which writes the result to
			// targetFile.
			DeleteSignature deleteSignature = new DeleteSignature();
			hummer.addExecute(deleteSignature);
			hummer.doExecute();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			result = false;
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				result = false;
			}
			if (hummer != null) {
				hummer.close();
			}
		}
		return result;
	}

	/**
	 * 验证
	 * 
	 * @param sourceFile
	 */
	public static String verifyDigitalSignatures(String sourceFile) {
		// Returned unchanged, as the empty string, when opening or verifying throws.
		String result = "";
		KGPdfHummer hummer = null;
		try {
			hummer = KGPdfHummer.createInstance(sourceFile, null, true);
			// The verification report from the library is returned as-is.
			String info = hummer.verifySignatures();
			result = info;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			if (hummer != null) {
				hummer.close();
			}
		}
		return result;
	}

	public static List<PdfElectronicSealDetails.Signinfo> getElectronicSealDetails(String sourceFile) {
		KGPdfHummer hummer = null;
		// Stays null when opening or running the details execute throws.
		List<PdfElectronicSealDetails.Signinfo> signinfos = null;
		try {
			hummer = KGPdfHummer.createInstance(sourceFile, null, true);
			PdfElectronicSealDetails pdfElectronicSealDetails = new PdfElectronicSealDetails();
			hummer.addExecute(pdfElectronicSealDetails);
			hummer.doExecute();
			// Seal details are read only after doExecute has run the queued execute.
			signinfos = pdfElectronicSealDetails.getSeals();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (hummer != null) {
				hummer.close();
			}
		}
		return signinfos;
	}

	public static List<Certificate> getSignatureCertificates(String sourceFile) {
		KGPdfHummer hummer = null;
		List<Certificate> certificates = null;
		try {
			hummer = KGPdfHummer.createInstance(sourceFile, null, true);
			certificates = hummer.getSignatureCertificates();
			// Each certificate is cast to X509Certificate, and its subject, issuer, signature
			// algorithm, version and type are printed to standard output.
			for (Certificate certificate : certificates) {
				X509Certificate x509Certificate = (X509Certificate) certificate;
				System.out.println(x509Certificate.getSubjectDN().getName());
				System.out.println(x509Certificate.getIssuerDN().getName());
				System.out.println(x509Certificate.getSigAlgName());
				System.out.println(x509Certificate.getVersion());
				System.out.println(x509Certificate.getType());
			}
		} catch (Exception e) {
			// Printed rather than logged; if getSignatureCertificates itself throws, null is
			// returned, while a failure inside the loop still returns the list already read.
			e.printStackTrace();
		} finally {
			if (hummer != null) {
				hummer.close();
			}
		}
		return certificates;
	}
}
