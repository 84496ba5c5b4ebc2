/*
 * Sends office, WPS, PDF, OFD and image files to a remote conversion server over HTTP, and either
 * saves the converted bytes or returns a message. The six conversion methods differ only in the
 * API path they pass to convertFile, and ocr passes its path to ocrImageFile. Both helpers first
 * call getToken, which reads the server URL, app key and secret from SystemConfig, stores the URL
 * in the shared static serverUrl, and posts the key pair to get a token. The helpers then build
 * their request URL from serverUrl, so getToken must run first in the same call. All requests go
 * through one OkHttpClient.
 */
package com.selvetec.wcp.common;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.common.LicenseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KGSurReadDCSUtil {
    private static final Logger logger = LoggerFactory.getLogger(KGSurReadDCSUtil.class);
    /**
     * Used only for the token request body; file uploads are sent as multipart forms.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client is shared by every request in the class, so its connection pool and its connect,
     * write and read limits apply to all of them.
     */
    private final static OkHttpClient httpClient =
            new OkHttpClient.Builder()
            .connectTimeout(600, TimeUnit.SECONDS)//10分钟
            .writeTimeout(600, TimeUnit.SECONDS)//10分钟
            .readTimeout(600,TimeUnit.SECONDS)//10分钟
            .build();
    
    /**
     * Loaded once when the class initialises. If getInstance throws LicenseException, the error is
     * only logged and this stays null, and getToken reads it outside its try block.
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
     * Written by each getToken call and read right afterwards by convertFile and ocrImageFile to
     * build their URLs. Being static, it is shared by all callers.
     */
    private static String serverUrl;

    /**
     * 获取token
     */
    public static String getToken(){
        // The URL and credentials are read from SystemConfig on every call rather than cached, and
        // the URL is kept in serverUrl for the caller's next step.
        serverUrl = systemConfig.getKgSurReadDCSServerUrl();
        String appKey = systemConfig.getKgSurReadDCSAppKey();
        String appSecret = systemConfig.getKgSurReadDCSAppSecret();
        
        // The empty string is the failure value that convertFile and ocrImageFile test for.
        String token = "";
        String url = serverUrl + "/api/v1/token";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_key", appKey);
        jsonObject.put("app_secret", appSecret);
        RequestBody body = RequestBody.create(jsonObject.toString(), JSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
         
        // try-with-resources closes the response, and with it the connection, whether or not the
        // body is parsed.
        try(Response response = httpClient.newCall(request).execute()) {
            String responseBody = response.body().string();
            if(StringUtils.isNotEmpty(responseBody)) {
                ResponseData data = JSONUtil.string2Obj(responseBody, ResponseData.class);
                // Only code "0" yields a token. Any other code, an empty or unparsable body, or a
                // network error leaves the token empty. A missing code makes equals throw, which
                // the catch logs, so that case also returns an empty string.
                if(data != null && data.getCode().equals("0")) {
                    token = data.getToken();
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        
        return token;
    }
    
    /**
     * OFFICE转PDF
     * @param sourceFile
     * @return
     */
    public static String OfficeToPDF(String sourceFile,String targetFile, String businessId, String businessName) {
        // Each conversion method returns convertFile's result unchanged: an empty string or an
        // error message.
        String apiUrl = "/api/office/pdf";
        return convertFile(apiUrl, sourceFile,targetFile, businessId,businessName);
    }
    
    /**
     * OFFICE转OFD
     * @param sourceFile
     * @return
     */
    public static String OfficeToOFD(String sourceFile,String targetFile, String businessId, String businessName) {
        String apiUrl = "/api/office/ofd";
        return convertFile(apiUrl, sourceFile,targetFile, businessId,businessName);
    }
    
    /**
     * WPS转PDF
     * @param sourceFile
     * @return
     */
    public static String WpsToPDF(String sourceFile,String targetFile, String businessId, String businessName) {
        String apiUrl = "/api/wps/pdf";
        return convertFile(apiUrl, sourceFile,targetFile, businessId,businessName);
    }
    
    /**
     * WPS转OFD
     * @param sourceFile
     * @return
     */
    public static String WpsToOFD(String sourceFile,String targetFile, String businessId, String businessName) {
        String apiUrl = "/api/wps/ofd";
        return convertFile(apiUrl, sourceFile,targetFile, businessId,businessName);
    }
    
    /**
     * PDF转OFD
     * @param sourceFile
     * @return
     */
    public static String PDFToOFD(String sourceFile,String targetFile, String businessId, String businessName) {
        String apiUrl = "/api/v1/pdf2ofd";
        return convertFile(apiUrl, sourceFile,targetFile, businessId,businessName);
    }
    
    /**
     * OFD转PDF
     * @param sourceFile
     * @return
     */
    public static String OFDToPDF(String sourceFile,String targetFile, String businessId, String businessName) {
        String apiUrl = "/api/v1/ofd2pdf";
        return convertFile(apiUrl, sourceFile,targetFile, businessId,businessName);
    }
    
    /**
     * 图片文字识别
     * @param imageFile
     * @return
     */
    public static String ocr(String imageFile, String businessId, String businessName) {
        // OCR uses its own helper because no output file is written; the result comes from the
        // JSON message field.
        String apiUrl = "/api/ocr/image2text";
        return  ocrImageFile(apiUrl, imageFile,businessId,businessName);
    }

    /**
     * Returns an empty string when the converted bytes are written to targetFile. Otherwise it
     * returns one of four messages: token failure, missing source file, the server's message for
     * status 700 with code "1", or the error of a failed request or write. Any other status also
     * returns an empty string, so an empty result alone does not show that targetFile was written.
     */
    private static String convertFile(String apiUrl, String sourceFile,String targetFile, String businessId, String businessName) {
        String token = getToken();
        // A failed token request returns before the source file is checked. So when the server is
        // unreachable, even a missing file is reported as a token failure.
        if(token.equals("")) {
            return "token获取失败";
        }
        
        String url = serverUrl + apiUrl;
        // businessName is URL-encoded; businessId and the token are added to the query string
        // exactly as given.
        url += ("?business_id=" + businessId + "&business_name=" + encodeParam(businessName) + "&token=" + token); 
        
        String ret = "";
        File file = new File(sourceFile);
        if(!file.exists()) {
            ret = "待转换文件不存在：" + file.getPath();
            logger.error(ret);
            return ret;
        }
        
        // The whole file is sent as a single form part named "file" under its original name. The
        // part is labelled multipart/form-data whatever the file's real type.
        RequestBody fileBody = RequestBody.create(file, MediaType.parse("multipart/form-data"));         
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        
        int len=0;
        try(Response response = httpClient.newCall(request).execute()){
            // On status 200 the body is the converted document itself. It is copied to targetFile
            // in 1024-byte chunks, and FileOutputStream creates that file or truncates an existing
            // one.
            if (response.code() == 200) {
                byte[] bs =new byte[1024];
                try(InputStream is = response.body().byteStream();
                    OutputStream os =new FileOutputStream(targetFile)) {
                    while((len=is.read(bs))!=-1){
                        os.write(bs,0,len);
                    }  
                }
            } else if(response.code() == 700) {
                String responseBody = response.body().string();
                if(StringUtils.isNotEmpty(responseBody)) {
                    ResponseData data = JSONUtil.string2Obj(responseBody, ResponseData.class);
                    if(data != null && data.getCode().equals("1")) {
                        ret = data.getMessage();
                    }
                }
            }   
        } catch (Exception e) {
            // Failures of the request, the copy or the JSON parsing all end here. The inner try
            // has already closed both copy streams by this point.
            logger.error(e.getMessage(),e);
            ret = "文件转换失败：" + e.getMessage();
        }
        
        return ret;        
    }
    
    /**
     * Uses the same token, URL, existence check and upload steps as convertFile, but writes no
     * file. On status 200 or 700 it returns the message of a JSON body whose code is "1". Any
     * other status, any other code, and any exception return an empty string; exceptions are only
     * logged, so an empty result can mean either nothing returned or a failure.
     */
    private static String ocrImageFile(String apiUrl, String sourceFile, String businessId, String businessName) {
        String token = getToken();
        if(token.equals("")) {
            return "token获取失败";
        }
        
        String url = serverUrl + apiUrl;
        url += ("?business_id=" + businessId + "&business_name=" + encodeParam(businessName) + "&token=" + token); 
        
        String ret = "";
        File file = new File(sourceFile);
        if(!file.exists()) {
            ret = "待转换文件不存在：" + file.getPath();
            logger.error(ret);
            return ret;
        }
        
        RequestBody fileBody = RequestBody.create(file, MediaType.parse("multipart/form-data"));         
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        
        try(Response response = httpClient.newCall(request).execute()){
            if (response.code() == 200) {
                String responseBody = response.body().string();
                if(StringUtils.isNotEmpty(responseBody)) {
                    ResponseData data = JSONUtil.string2Obj(responseBody, ResponseData.class);
                    if(data != null && data.getCode().equals("1")) {
                        ret = data.getMessage();
                    }
                }
            } else if(response.code() == 700) {
                String responseBody = response.body().string();
                if(StringUtils.isNotEmpty(responseBody)) {
                    ResponseData data = JSONUtil.string2Obj(responseBody, ResponseData.class);
                    if(data != null && data.getCode().equals("1")) {
                        ret = data.getMessage();
                    }
                }
            }   
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        
        return ret;        
    }
    
    /**
     * Encodes by URLEncoder's form rules in UTF-8, so "a b" becomes "a+b" and each non-ASCII
     * character becomes %XX escapes of its UTF-8 bytes. A null value is first turned into the text
     * "null" by String.valueOf. Every Java platform must support UTF-8, so the catch is not
     * expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * JSON shape shared by the token, conversion-error and OCR replies. code is compared as a
     * string: "0" means success for the token call, and "1" marks a message for the others. token
     * is read only by getToken.
     */
    public static class ResponseData{
        private String code;
        private String message;
        private String token;
        
        public String getCode() {
            return code;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public String getMessage() {
            return message;
        }
        public void setMessage(String message) {
            this.message = message;
        }
        public String getToken() {
            return token;
        }
        public void setToken(String token) {
            this.token = token;
        }
        
    }
}
