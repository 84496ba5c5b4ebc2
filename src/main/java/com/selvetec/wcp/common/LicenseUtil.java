/*
 * Verifies a signed license file and checks it against this machine and the current date.
 * loadLicenseFile reads license.lic from the classpath root and checks its signature with a public
 * key that is read once and kept in a static field. It then copies the license features into a
 * shared LicenseInfo. verifyLicense loads the file on first use, checks the machine code and
 * expiry, and caches the outcome for the current calendar day. checkLicenseFile runs the same kind
 * of checks on a supplied stream and returns a message instead of changing the loaded license.
 * License type 1 skips the expiry check, type 2 skips the machine check, and any other type checks
 * both.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.configsettting.LicenseInfo;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.common.LicenseException;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax0.license3j.Feature;
import javax0.license3j.License;
import javax0.license3j.crypto.LicenseKeyPair;
import javax0.license3j.io.IOFormat;
import javax0.license3j.io.KeyPairReader;
import javax0.license3j.io.LicenseReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.ComputerSystem;
import oshi.hardware.HardwareAbstractionLayer;

public class LicenseUtil {

	private static final Logger logger = LoggerFactory.getLogger(SystemConfig.class);

	/**
	 * Null until loadLicenseFile has run; verifyLicense uses null to trigger the first load, and
	 * after that the value is true only if the signature check passed and the features were
	 * copied.
	 */
	private static Boolean haveLicense ;

	private static LicenseInfo licenseInfo;

	private static byte[] publicKey;

	/**
	 * Day stamp in yyyy-MM-dd form of the last full verification. Together with verifyResult and
	 * verifyMessage it lets verifyLicense answer repeat calls on the same day without checking
	 * again; loadLicenseFile resets all three so that a newly loaded license is checked afresh.
	 */
	private static String verifyDate ="";

	private static Boolean verifyResult = false;

	private static String verifyMessage = "";

	public static Boolean isHaveLicense() {
		return haveLicense;
	}

	public static LicenseInfo getLicenseInfo(){
		return licenseInfo;
	}

	//获取机器码
	public static String getMachineCode() {
		// Joins the processor ID and the baseboard serial number with an underscore and hashes the
		// result with MD5. The hash then goes through StringUtil.getSplitString with a dash and 4,
		// so the same hardware always yields the same code.
		SystemInfo si = new SystemInfo();
		HardwareAbstractionLayer hal = si.getHardware();
		CentralProcessor pr = hal.getProcessor();
		ComputerSystem cs = hal.getComputerSystem();
		String hardwareInfo = pr.getProcessorIdentifier().getProcessorID()+"_"+cs.getBaseboard().getSerialNumber();  //系统信息
		logger.info(hardwareInfo);
		String machineCode = EncryptUtil.getInstance().MD5(hardwareInfo);         //加密后生成机器码
		machineCode = StringUtil.getSplitString(machineCode,"-",4);
		logger.info(machineCode);
		return machineCode;
	}

	//读取修改授权处理
	public static String checkLicenseFile(InputStream inputStream)
	{
		// Returns an empty string when the stream holds an acceptable license and otherwise a
		// message for the first failed check; read errors also become a message. Apart from
		// caching the public key, it leaves the loaded license state untouched.
		License license = new License();
		try
		{
			license = new LicenseReader(inputStream).read(IOFormat.BASE64);
			// The public key is read lazily from public.key at the classpath root and kept for
			// later calls from this method and from loadLicenseFile.
			if(publicKey==null)
			{
				String publicFilePath = LicenseUtil.class.getResource("/").getPath() + "/public.key";
				KeyPairReader keyPairReader = new KeyPairReader(publicFilePath);
				LicenseKeyPair keyPair =keyPairReader.readPublic(IOFormat.BASE64);
				publicKey=keyPair.getPublic();
			}
			if(!license.isOK(publicKey)){
				return "许可文件签名验证失败！";
			}
			Map<String, Feature >features = license.getFeatures();
			// All six features must be present before any is read, even ExpiryDate for type 1,
			// which never uses it.
			if(!features.containsKey("LicenseCompany")) return "许可文件缺少授权单位属性！";
			if(!features.containsKey("LicenseEdition")) return "许可文件缺少授权版本属性！";
			if(!features.containsKey("MachineCode")) return "许可文件缺少机器码属性！";
			if(!features.containsKey("LicenseType")) return "许可文件缺少授权类型属性！";
			if(!features.containsKey("LicenseDate")) return "许可文件缺少授权日期属性！";
			if(!features.containsKey("ExpiryDate")) return "许可文件缺少到期日期属性！";
			if(features.get("LicenseType")==null) return "许可文件授权类型属性读取失败！";
			int licenseType = features.get("LicenseType").getInt();
			// Type 2 licenses are not bound to a machine; every other type must carry this
			// machine's code.
			if(licenseType !=2)
			{
				if(features.get("MachineCode")==null) return "许可文件机器码属性读取失败！";
				if(!getMachineCode().equals(features.get("MachineCode").getString())){
					return "许可文件中的机器码与本机器的机器码不一致！";
				}
			}
			if(licenseType ==1){
				return "";
			}else{
				if(features.get("ExpiryDate")==null) return "许可文件到期日期属性读取失败！";
				Calendar calendar =new GregorianCalendar();
				calendar.setTime(features.get("ExpiryDate").getDate());
				// One day is added so the license stays valid through its whole expiry day: if the
				// stored expiry holds a midnight time, use is allowed until the following
				// midnight.
				calendar.add(Calendar.DATE,1);
				Date date=calendar.getTime();
				Date nowDate = new Date();
				if(nowDate.getTime()<=date.getTime()){
					return "";
				}else{
					return "授权文件已过期！";
				}
			}
		}
		catch(Exception ex){
			return "许可文件读取失败："+ex.getMessage()+"！";
		}
	}

	//读取授权处理
	public static void loadLicenseFile()
	{
		try
		{
			// license.lic must sit in the classpath root directory; a missing file sets
			// haveLicense to false instead of throwing.
			String licenseFilePath = LicenseUtil.class.getResource("/").getPath() + "license.lic";
			File licenseFile = new File(licenseFilePath);
			if(licenseFile.exists()){
				License license = new License();
				license = new LicenseReader(licenseFile).read(IOFormat.BASE64);
				if(publicKey==null)
				{
					String publicFilePath = LicenseUtil.class.getResource("/").getPath() + "/public.key";
					KeyPairReader keyPairReader = new KeyPairReader(publicFilePath);
					LicenseKeyPair keyPair =keyPairReader.readPublic(IOFormat.BASE64);
					publicKey=keyPair.getPublic();
				}
				if(!license.isOK(publicKey)){
					haveLicense = false;
					logger.error("许可文件签名验证失败！");
					return;
				}else{
					logger.info("许可文件签名验证成功！");
					haveLicense = true;
					licenseInfo = new LicenseInfo();
					// An exception while copying these features reaches the catch below, which
					// sets haveLicense back to false even though it was just set to true.
					licenseInfo.setLicenseCompany(license.get("LicenseCompany").getString());
					licenseInfo.setLicenseEdition(license.get("LicenseEdition").getString());
					licenseInfo.setMachineCode(license.get("MachineCode").getString());
					licenseInfo.setLicenseType(license.get("LicenseType").getInt());
					licenseInfo.setLicenseDate(license.get("LicenseDate").getDate());
					// Type 1 licenses get a null ExpiryDate, and verifyLicense skips the expiry
					// check for that type.
					if(licenseInfo.getLicenseType()!=1){
						licenseInfo.setExpiryDate(license.get("ExpiryDate").getDate());
					}else{
						licenseInfo.setExpiryDate(null);
					}
					if(license.getFeatures().containsKey("LicenseSystem")){
						licenseInfo.setLicenseSystem(license.get("LicenseSystem").getString());
					}
					verifyDate = "";
					verifyResult = false;
					verifyMessage ="";
				}
			}else{
				haveLicense =false;
				logger.error("许可文件不存在！");
			}
		}
		catch (Exception ex){
			haveLicense =false;
			logger.error("许可文件读取失败："+ex.getMessage()+"！",ex);
		}
	}

	//验证授权处理
	public static boolean verifyLicense() throws LicenseException {
		// Reports failure by throwing LicenseException, never by returning false; it returns true
		// only when a license is loaded, matches this machine where required and has not expired.
		Date nowDate = new Date();
		// Only the first call loads the file; later calls reuse the loaded state until
		// loadLicenseFile is called again.
		if(haveLicense==null){
			loadLicenseFile();
		}
		if(!haveLicense){
			logger.error("没有有效的授权文件！");
			throw new LicenseException("没有有效的授权文件！");
		}
		SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd" );
		String nowDateStr  = sdf.format(nowDate);
		// Repeat calls on the same day replay the cached success, or throw the cached failure
		// message, without querying hardware again.
		if(nowDateStr.equals(verifyDate)){
			if(verifyResult){
				return true;
			}else{
				throw new LicenseException(verifyMessage);
			}
		}
		if(licenseInfo.getLicenseType()!=2){
			// A mismatch is cached for the day as well, so later calls that day throw the same
			// message without rechecking.
			if(!getMachineCode().equals(licenseInfo.getMachineCode())){
				logger.error("机器码与许可文件授权的机器码不一致！");
				verifyResult = false;
				verifyMessage = "机器码与许可文件授权的机器码不一致！";
				verifyDate = nowDateStr;
				throw new LicenseException(verifyMessage);
			}
		}
		if(licenseInfo.getLicenseType()!=1){
			Calendar calendar =new GregorianCalendar();
			calendar.setTime(licenseInfo.getExpiryDate());
			// Uses the same one-day grace as checkLicenseFile: verification fails only once the
			// current time is later than the expiry plus one day.
			calendar.add(Calendar.DATE,1);
			Date date=calendar.getTime();
			if(nowDate.getTime()>date.getTime()){
				logger.error("授权文件已过期！");
				verifyResult = false;
				verifyMessage = "授权文件已过期！";
				verifyDate = nowDateStr;
				throw new LicenseException(verifyMessage);
			}
			verifyResult = true;
			verifyMessage = "";
			verifyDate = nowDateStr;
			return true;
		}else{
			verifyDate = nowDateStr;
			verifyResult = true;
			verifyMessage = "";
			return true;
		}
	}


	/**
	 * Prints nothing directly; getMachineCode logs the hardware string and the resulting machine
	 * code.
	 */
	public static void main(String[] args) {
		getMachineCode();
	}


}
