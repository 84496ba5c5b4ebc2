/*
 * Keeps attachment rows (Attach) in step with the files they point to, building on the
 * MyBatis-Plus ServiceImpl for database access. Deleting removes the row first; only then does it
 * delete the original, converted and thumbnail files as far as it can and ask
 * asyncFulltextIndexBuilder to drop the index entry. Post-upload processing runs on the
 * ioTaskExecutor pool in a fixed order: MD5 hash, conversion driven by the module's rule string,
 * image thumbnail, video thumbnail, encryption, and finally saveOrUpdate. The order matters
 * because the thumbnail step reads the fields the conversion step sets, and encryption must come
 * after every step that reads plaintext files. fileToPdfOrOfd converts synchronously inside a
 * transaction and adds new Attach rows, and createImageThumbnail rebuilds a thumbnail from the
 * original file and saves it at once.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.common.AesEncoder;
import com.selvetec.wcp.common.AudioAndVideoUtils;
import com.selvetec.wcp.common.FileUtils;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.ImageUtil;
import com.selvetec.wcp.common.ImageUtil2;
import com.selvetec.wcp.common.KGSurReadDCSUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.dao.management.AttachMapper;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.delegate.AttachConverter;
import com.selvetec.wcp.engine.AsyncFulltextIndexBuilder;
import com.selvetec.wcp.engine.OcrProcessor;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.AttachService;

import dm.jdbc.util.ReflectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service实现类
 */
@Service
public class AttachServiceImpl extends ServiceImpl<AttachMapper, Attach> implements AttachService {
	/**
	 * Used in this class only to remove full-text index entries after rows are deleted.
	 */
	@Autowired
	private AsyncFulltextIndexBuilder asyncFulltextIndexBuilder;
	/**
	 * Used by deleteByTableIdAndKeyId to load the module of the first attachment found.
	 */
	@Autowired
	private ModuleService moduleService;
	/**
	 * Supplies pdfScan for the DoublePDF conversion rule.
	 */
	@Autowired
	private OcrProcessor ocrProcessor;
	
	/**
	 * The pool that dealAttach and dealAttachListInOneThread submit to, so callers return before
	 * any file work is done; exceptions raised inside those tasks are logged, not passed back.
	 */
	@Resource(name = "ioTaskExecutor")
	private TaskExecutor ioTaskExecutor;
	
	private static final Logger logger = LoggerFactory.getLogger(AttachServiceImpl.class);
	
	/**
	 * Removes every row with this module_id in a single delete, but leaves the physical files on
	 * disk, unlike deleteByAttach. Index removal is requested only when remove reports success,
	 * and any exception is logged and turned into false.
	 */
	@Override
	public Boolean deleteByModuleId(Long moduleId) {
		try {
			QueryWrapper<Attach> query = new QueryWrapper<>();
			query.eq("module_id", moduleId);
			if(this.remove(query)){
				//异步删除全文索引
				asyncFulltextIndexBuilder.deleteIndexByModuleId("attach", moduleId.toString());
				return true;
			}else{
				return false;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return false;
		}
	}
	
	/**
	 * Loads all attachments of one business record and deletes each one through deleteByAttach. It
	 * always returns true, whatever the individual deletes report; an empty result does no module
	 * lookup and still returns true.
	 */
	@Override
	public Boolean deleteByTableIdAndKeyId(Long tableId,Long keyId) {
			QueryWrapper<Attach> query = new QueryWrapper<>();
			query.eq("table_id", tableId);
			query.eq("key_id", keyId);
			
			Module module = null;
			List<Attach> attList = this.list(query);
			for (Attach attach : attList) {
				// The module is fetched once, from the first attachment's moduleId, and reused for
				// the rest of the list.
				if (module == null) {
					module = moduleService.getByIdModule(attach.getModuleId());
				}
				this.deleteByAttach(module, attach);
			}
			
			return true;
	}
	
	@Override
	public Boolean deleteByAttach(Module module,Attach attach) {
		// The row is removed first; if that fails, false is returned and no files are touched.
		if(this.removeById(attach.getAttachId())){
			//删除服务器上的物理文件
			File targetFile = new File(attach.getAttachUrl());
			try {
				// File.delete signals a missing file by returning false rather than by throwing,
				// and that result is ignored, so an absent file passes silently.
				targetFile.delete();
			}catch(Exception e) {
				logger.error(e.getMessage(), e);
			}
			//尝试删除转换后的文件（PDF OFD之类）
			String convertFilePath = attach.getConversionFilePath();
			if(convertFilePath != null && !"".equals(convertFilePath)) {
				File convertFile = new File(convertFilePath);
				try {
					convertFile.delete();
				}catch(Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			//尝试删除缩率图
			String thumbnailFilePath = attach.getThumbnailFilePath();
			if(thumbnailFilePath != null && !"".equals(thumbnailFilePath)) {
				File thumbnailFile = new File(thumbnailFilePath);
				try {
					thumbnailFile.delete();
				}catch(Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			
			//异步删除全文索引
			asyncFulltextIndexBuilder.deleteIndex("attach", "file", attach.getModuleId(), attach.getAttachId());
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void dealAttach(Module module, Attach attach,User user) {
		// Inside the anonymous Runnable, "this" would mean the Runnable, so the service is
		// captured in a local for the final save.
		AttachService attachService = this;
		try {
			// 获取IO线程池并提交任务（非阻塞）
			ioTaskExecutor.execute(new Runnable() {
				@Override
		         public void run() {
					try {
						// 生成文件的MD5校验码
						getMD5Code(module, attach);
						
						// 自动尝试进行文件转换（异步线程中）      
						converterAttach(module, attach);
						
						// 尝试生成图片缩览图
						getImageThumbnail(module, attach);
						
						// 尝试生成视频缩览图（异步线程中）      
						getVideoThumbnail(module, attach);
						
						//加密文件，注意：此操作必须放在附件对象所有处理后面
						encryptedAttach(module, attach);
						
						//数据库操作放在线程尾部
						if (user != null) {
							attach.setLastModifyUserId(user.getUserId());
							attach.setLastModifyUserName(user.getTrueName());
						}
						attach.setLastModifyDate(new Date());
						// Updates the row when the attachment already has an id and inserts it
						// otherwise, writing every field the steps above set.
						attachService.saveOrUpdate(attach);
					}catch (Exception e) {
						logger.error("处理附件线程内异常：", e);
					}
		         }
		     });
		}catch (Exception ex) {
			// Errors raised while submitting, such as a rejected task, are logged here; the
			// attachment is then left unprocessed and unsaved.
			logger.error("启动处理附件线程异常：", ex);
		}
	}
	
	/**
	 * 获取附件的MD5校验码
	 */
	void getMD5Code(Module module , Attach attach) {
		String filePath = attach.getAttachUrl();
		if(module.getEnableGetAttachMd5Code()!=null && module.getEnableGetAttachMd5Code() && filePath!=null && !"".equals(filePath)){
			String md5 = com.selvetec.wcp.common.FileUtils.getFileMD5Code(filePath);
			attach.setHashCode(md5);
			logger.info(filePath + "的散列值：" + md5);
		}
	}
	
	/**
	 * 附件格式转换，主要包括OCR双层PDF、视频转换、音频转换、图片转换为多页TIF、多页TIF转换为图片等
	 */
	void converterAttach(Module module,Attach attach) {
		String filePath = attach.getAttachUrl();
		// A null rule string becomes empty, so the block below is skipped and the Custom check
		// further down finds nothing.
		String conversionRules = StringUtil.nullToEmpty(module.getAttachConversionRules());
		
		if(conversionRules != null && !"".equals(conversionRules)) {
			//pdf双层强制OCR
			if(conversionRules.contains("DoublePDF") && attach.getExtension().toLowerCase().equals(".pdf")) {
				String targetFilePath = filePath.replace(attach.getExtension(), "_ocr") ;
				//尝试进行双层pdf的ocr识别转换
				if(ocrProcessor.pdfScan(filePath, targetFilePath)) {
					targetFilePath = targetFilePath + attach.getExtension();
					String targetViewFilePath = attach.getAttachViewUrl().replace(attach.getExtension(), "_ocr" + attach.getExtension());
					//判断是否转换成功
					File file=new File(targetFilePath);
					if(file.exists()){
						attach.setConversionFilePath(targetFilePath);
						attach.setConversionFileViewUrl(targetViewFilePath);
						attach.setConversionFileExtension(attach.getExtension());
						attach.setConversionFileSize(file.length());
					}
				}
			}
			
			//单文件视频转码，指转码为mp4格式（无元数据优化）
			if(conversionRules.contains("VideoToMP4") && AudioAndVideoUtils.checkIsVideoFile(attach.getExtension())) {
				//校验该视频文件是否可以进行mp4转码
				if(AudioAndVideoUtils.checkedVideoCanConvert(filePath,".mp4")) {
					// For example, "/up/v.avi" becomes "/up/v_conv.mp4", with the view URL derived
					// the same way.
					String mp4TargetFilePath = filePath.replace(attach.getExtension(), "_conv.mp4") ;
					boolean bool = AudioAndVideoUtils.videoConvertMp4(filePath, mp4TargetFilePath);
					if(bool) {
						String mp4TargetViewFilePath = attach.getAttachViewUrl().replace(attach.getExtension(), "_conv.mp4") ;
						//判断是否转换成功
						File file=new File(mp4TargetFilePath);
						if(file.exists()){
							attach.setConversionFilePath(mp4TargetFilePath);
							attach.setConversionFileViewUrl(mp4TargetViewFilePath);
							attach.setConversionFileExtension(".mp4");
							attach.setConversionFileSize(file.length());
						}
					}
				}
			}
			
			//单文件音频转码，指转码为mp3格式
			if(conversionRules.contains("AudioToMP3") && AudioAndVideoUtils.checkIsAudioFile(attach.getExtension())) {
				//校验该音频是否可以进行mp3转码
				if(AudioAndVideoUtils.checkedAudioCanConvert(filePath,".mp3")) {
					// For example, "/up/s.wav" becomes "/up/s_conv.mp3". The fields are set only
					// when conversion reports success and the file exists.
					String mp3TargetFilePath = filePath.replace(attach.getExtension(), "_conv.mp3") ;
					boolean bool = AudioAndVideoUtils.audieConvertMp3(filePath, mp3TargetFilePath,44100,64000,2);
					if(bool) {
						String mp3TargetViewFilePath = attach.getAttachViewUrl().replace(attach.getExtension(), "_conv.mp3") ;
						//判断是否转换成功
						File file=new File(mp3TargetFilePath);
						if(file.exists()){
							attach.setConversionFilePath(mp3TargetFilePath);
							attach.setConversionFileViewUrl(mp3TargetViewFilePath);
							attach.setConversionFileExtension(".mp3");
							attach.setConversionFileSize(file.length());
						}
					}
				}
			}
			
			// The whole image branch is guarded, so a failure reading image info or converting is
			// logged and the Custom step below still runs.
			try {
				if(ImageUtil.isImg(attach.getExtension().toLowerCase()) && (conversionRules.contains("ImageToTIF") || conversionRules.contains("TifToImage"))) {
					//获取图片的宽和高
					Map<String,Object> imgInfo = ImageUtil.getImageInfo(filePath);
					   logger.debug(imgInfo.get("width").toString() + "*" + imgInfo.get("height").toString());
					   String imgTargetPath = "";
					   String imgTargetViewFilePath = "";
					   String imgTargetExtension = "";
					//宽或高不小于5000的图片转换为多分辨率TIF
					if(conversionRules.contains("ImageToTIF")){
						// Either side reaching 5000 triggers the TIF conversion; for example,
						// 6000x3000 qualifies, while 4999x4999 does not.
						if(((Integer)imgInfo.get("width")) >= 5000 || ((Integer)imgInfo.get("height")) >= 5000) {
							imgTargetPath = attach.getAttachUrl().replace(attach.getExtension(), "_conv.tif");
							imgTargetViewFilePath = attach.getAttachViewUrl().replace(attach.getExtension(), "_conv.tif");
							imgTargetExtension = ".tif";
							ImageUtil.convertToMultiResolutionTiff(filePath,imgTargetPath);
						}
					   }
					
					if(conversionRules.contains("TifToImage")) {
						// Runs only for ".tif" (compared in lower case) and only when ImageToTIF
						// produced nothing. A 6000x4000 .tif with both rules therefore gets
						// "_conv.tif" and no jpg.
						if(attach.getExtension().toLowerCase().equals(".tif") && "".equals(imgTargetPath)) {
							imgTargetPath = attach.getAttachUrl().replace(attach.getExtension(), "_conv.jpg");
							imgTargetViewFilePath = attach.getAttachViewUrl().replace(attach.getExtension(), "_conv.jpg");
							imgTargetExtension = ".jpg";
							ImageUtil.convertImage(filePath, imgTargetPath, "jpg");
						}
					}
					
					//判断是否转换成功
				  File file=new File(imgTargetPath);
				  if(file.exists()){
					  attach.setConversionFilePath(imgTargetPath);
					  attach.setConversionFileViewUrl(imgTargetViewFilePath);
					  attach.setConversionFileExtension(imgTargetExtension);
					  attach.setConversionFileSize(file.length());
				    }
				}
			}catch(Exception ex) {
				logger.error("转换为多页TIFF异常", ex);
			}
		}
		
		//调用自定义类型转换器转换
		if(conversionRules.contains("Custom ")){
			int index = conversionRules.indexOf("Custom ");
			// Here 7 is the length of "Custom "; the block is skipped when nothing follows it.
			if(index + 7 < conversionRules.length()){
				String ruleStr = conversionRules.substring(index + 7);
				//截取"|"之前的转换器类名
				if(ruleStr.contains("|")) {
					ruleStr = ruleStr.substring(0,ruleStr.indexOf("|"));
				}
				if(!ruleStr.equals("")){
					try {
						AttachConverter attachConverter = (AttachConverter)ReflectUtil.newInstance(ruleStr);
						if(attachConverter!=null){
							attachConverter.convert(attach);
						}
					}catch(Exception ex) {
						logger.error("自定义转换异常", ex);
					}
				}
			}
		}
	}
	
	/**
	 * 使用ImageMagic快速获取图片的缩览图(注：最好把生成原文件的哈希码后，再调用此方法)
	 * @param module 调用获取缩览图的模块
	 * @param attach 当前附件
	 */
	void getImageThumbnail(Module module,Attach attach) {
		//生成缩览图
		if(module.getEnableAttachThumbnail() !=null && module.getEnableAttachThumbnail() && ImageUtil.isImg(attach.getExtension().toLowerCase())) {
			String imgTargetPath = "";
			String impTargetViewFilePath = "";
			String filePath = "";
			//如果存在非tif的转换后文件，则取转换文件路径，否则用原路径
			if (attach.getConversionFilePath() == null || attach.getConversionFilePath().equals("") || attach.getConversionFileExtension().toLowerCase().equals(".tif")){
				filePath = attach.getAttachUrl();
				imgTargetPath = attach.getAttachUrl().replace(attach.getExtension(), "_thumbnail" + attach.getExtension());
				impTargetViewFilePath = attach.getAttachViewUrl().replace(attach.getExtension(), "_thumbnail" + attach.getExtension());
			} else {
				filePath = attach.getConversionFilePath();
				imgTargetPath = attach.getConversionFilePath().replace("_conv" + attach.getConversionFileExtension(), "_thumbnail" + attach.getConversionFileExtension());
				impTargetViewFilePath = attach.getConversionFileViewUrl().replace("_conv" + attach.getConversionFileExtension(), "_thumbnail" + attach.getConversionFileExtension());
			}	
			
			// These defaults of 400 by 200 are replaced by the module's width and height when its
			// width is set.
			Integer width = 400;
			Integer height = 200;
			if(module.getAttachThumbnailWidth()!=null && !"".equals(module.getAttachThumbnailWidth()) && module.getAttachThumbnailWidth()!=null && !"".equals(module.getAttachThumbnailHeight())){
				width = module.getAttachThumbnailWidth();
				height = module.getAttachThumbnailHeight();
			}
			
			try {
				// When the flag is false, the built-in ImageUtil resizer is used; when it is true,
				// ImageUtil2 is used.
				if(!SystemConfig.getInstance().isEnableNotUseImageMagick()) {	
					//使用内置的图像转换工具
					ImageUtil.resizeImage(filePath, imgTargetPath, width, height,false, 0.0);
				}else {
					//使用ImageMagick工具快速获取
					ImageUtil2 imageUtil2 = new ImageUtil2();
					//所有宽和高是按照比例的数值，当数值大于1会变成那么大的大数字
					imageUtil2.SetScale(0.7);
					imageUtil2.SetSmallHeight(height);
					imageUtil2.getImageThumbnail(filePath, imgTargetPath);	
				}
				// The thumbnail fields are recorded only when generation did not throw; on failure
				// they keep their previous values.
				attach.setThumbnailFilePath(imgTargetPath);
				attach.setThumbnailViewUrl(impTargetViewFilePath);
			}catch(Exception e) {
				logger.error("提取图片缩略图异常", e);
			}
		}
	}
	
	/**
	 * 获取视频文件的缩览图(注：最好把生成原文件的哈希码后，再调用此方法)
	 * @param module 调用获取缩览图的模块
	 * @param attach 当前附件
	 */
	void getVideoThumbnail(Module module,Attach attach) {
		//生成视频缩览图
		if(module.getEnableAttachThumbnail() !=null && module.getEnableAttachThumbnail() && AudioAndVideoUtils.checkIsVideoFile(attach.getExtension())) {
				File file = new File(attach.getAttachUrl());
				if(file.exists()) {
					//视频缩略图的临时文件
					String videoImgTargetPath = attach.getAttachUrl().replace(attach.getExtension(), "_videoThumbnail.jpg");
					String videoImgTargetViewPath = attach.getAttachViewUrl().replace(attach.getExtension(), "_videoThumbnail.jpg");
					
					//提取视频文件的截图获取截图
					AudioAndVideoUtils.snapshotVideo(file ,videoImgTargetPath);
					File fileVideoImg = new File(videoImgTargetPath);
					//将视频截图转换为缩略图（实际类似上面的图片处理）
					if(fileVideoImg.exists()) {
						String imgTargetPath = attach.getAttachUrl().replace(attach.getExtension(), "_thumbnail.jpg");
						String impTargetViewFilePath = attach.getAttachViewUrl().replace(attach.getExtension(), "_thumbnail.jpg");
						
						Integer width = 400;
						Integer height = 200;
						if(module.getAttachThumbnailWidth()!=null && !"".equals(module.getAttachThumbnailWidth()) && module.getAttachThumbnailWidth()!=null && !"".equals(module.getAttachThumbnailHeight())){
							width = module.getAttachThumbnailWidth();
							height = module.getAttachThumbnailHeight();
						}
						
						try {
							if(!SystemConfig.getInstance().isEnableNotUseImageMagick()) {	
								//使用内置的图像转换工具
								ImageUtil.resizeImage(videoImgTargetPath, imgTargetPath, width, height, false, 0.0);
							}else {
								//使用ImageMagick工具快速获取
								ImageUtil2 imageUtil2 = new ImageUtil2();
								//所有宽和高是按照比例的数值，当数值大于1会变成那么大的大数字
								imageUtil2.SetScale(0.7);
								imageUtil2.SetSmallHeight(height);
								imageUtil2.getImageThumbnail(videoImgTargetPath, imgTargetPath);	
							}
							//清除视频截图临时文件
							fileVideoImg.delete();
							attach.setThumbnailFilePath(imgTargetPath);
							attach.setThumbnailViewUrl(impTargetViewFilePath);
						}catch(Exception e) {
							logger.error("提取视频缩略图异常", e);
							// If resizing fails, the raw snapshot itself is recorded as the
							// thumbnail and is not deleted.
							attach.setThumbnailFilePath(videoImgTargetPath);
							attach.setThumbnailViewUrl(videoImgTargetViewPath);
						}
					}
			  }
		}
	}
	
	/**
	 * 加密附件文件的entryptedAttach
	 * @param module 当前模块
	 * @param attach 当前附件
	 */
	void encryptedAttach(Module module,Attach attach) {
		if(module.getEnableAttachEncrypted() !=null && module.getEnableAttachEncrypted()) {
			//加密源文件
			AesEncoder.fileEncrypt(attach.getAttachUrl());
			//判断转换文件是否存在
			if (StringUtils.isNotEmpty(attach.getConversionFilePath())){
				//加密转换后的文件
				AesEncoder.fileEncrypt(attach.getConversionFilePath());
			}
			//判断缩略图是否存在
			if (StringUtils.isNotEmpty(attach.getThumbnailFilePath())){
				//加密缩略图文件
				AesEncoder.fileEncrypt(attach.getThumbnailFilePath());
			}
			
			//更新标识字段
			attach.setIsEncrypted(true);
		}
	}
	
	@Override
	public void dealAttachList(Module module,List<Attach> attachList,User user) {
		// Each attachment becomes its own pool task, so several may run at once and finish in any
		// order.
		for (Attach attach : attachList) {
			this.dealAttach(module,attach,user);
		}
	}
	
	@Override
	public void dealAttachListInOneThread(Module module,List<Attach> attachList,User user) {
		AttachService attachService = this;
		// 获取IO线程池并提交任务（非阻塞）
		ioTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					for (Attach attach : attachList) {
						//获取附件文件的MD5校验码
						getMD5Code(module,attach);
						// 自动尝试进行文件转换
						converterAttach(module,attach);
						//尝试生成图片缩览图(所有转换完成以后)
						getImageThumbnail(module,attach);
						// 尝试生成视频缩览图（异步线程中）      
						getVideoThumbnail(module, attach);
						//加密附件文件,注意：此操作必须放在附件对象所有处理后面
						encryptedAttach(module, attach);
						//数据库操作放在线程尾部
						if (user != null) {
							attach.setLastModifyUserId(user.getUserId());
							attach.setLastModifyUserName(user.getTrueName());
						}
						attach.setLastModifyDate(new Date());
						attachService.saveOrUpdate(attach);
					}
				}catch (Exception e) {
					logger.error("批量处理附件异常", e);
				}
			}
		});
	}
	
	@Override
	public Attach getMainBodyAttach(Long tableId,Long keyId) {
		//查询获取该业务的正文附件
		QueryWrapper<Attach> query = new QueryWrapper<>();
		query.eq("table_id", tableId).eq("key_id", keyId).eq("attach_type", 1);
		// With throwEx set to false, getOne returns the first match instead of throwing when
		// several rows have attach_type 1, and null when there is none.
		Attach attach =  this.getOne(query, false);
		return attach;
	}
	
	@Override
	public Attach getMainAttach(Long tableId,Long keyId) {
		//查询获取该业务的主附件
		QueryWrapper<Attach> query = new QueryWrapper<>();
		query.eq("table_id", tableId).eq("key_id", keyId).eq("is_main_attach", 1);
		// Same lookup as getMainBodyAttach, but it selects the row flagged is_main_attach = 1.
		Attach attach =  this.getOne(query, false);
		return attach;
	}
	
	@Override
	@Transactional(readOnly=false,rollbackFor = Exception.class,propagation = Propagation.REQUIRED)
	public Boolean fileToPdfOrOfd(Long attachId,String optionType) {
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		
		// These serve only as mutable holders; nothing here runs concurrently.
		AtomicReference<String> srouceFile = new AtomicReference<>("");
		AtomicReference<String> ret = new AtomicReference<>("");
		List<Attach> attachList = new ArrayList<Attach>();
		
		// The id must exist, because the next line dereferences the result without a check.
		Attach attach = this.getById(attachId);

		srouceFile.set(attach.getAttachUrl());
		if(optionType.equalsIgnoreCase("PDF") || optionType.equalsIgnoreCase("PDFOFD")) {
			String _extension = ".pdf";
			// The new file sits next to the source under a generated name: a url "/up/abc.docx"
			// with uploadName "abc.docx" becomes "/up/<id>.pdf".
			String newFileName = IdGenerater.getId() + _extension;
			String targetFile = attach.getAttachUrl().replace(attach.getUploadName(), newFileName);
			ret.set(KGSurReadDCSUtil.WpsToPDF(srouceFile.get(), targetFile, "-","-"));
			logger.info("WpsToPDF转换结果：{}",ret.get());
			// An empty result string from the converter is taken as success.
			if("".equals(ret.get())) {		
				File file =new File(targetFile);
				if(file.exists()&& file.isFile()){
					
					Attach attachAdd = new Attach();
					attachAdd.setAttachType(0);
					attachAdd.setFileSize(file.length());
					attachAdd.setUploadName(newFileName);
					// The display name keeps its stem and swaps the extension, so "report.docx"
					// becomes "report.pdf".
					attachAdd.setPhysicalName(attach.getPhysicalName().replace(attach.getExtension(), _extension));
					attachAdd.setModuleId(attach.getModuleId());
					attachAdd.setTableId(attach.getTableId());
					attachAdd.setKeyId(attach.getKeyId());
					attachAdd.setAttachUrl(targetFile);
					attachAdd.setMainAttach(false);
					attachAdd.setExtension(_extension);
					attachAdd.setAttachViewUrl(attach.getAttachViewUrl().replace(attach.getUploadName(), newFileName));
					attachAdd.setCreateUserId(user.getUserId());
					attachAdd.setCreateUserName(user.getTrueName());
					attachAdd.setCreateDate(new Date());
					
					//原文件切换到转换后文件作为主文件附件
					if(attach.isMainAttach()){
						attachAdd.setMainAttach(true);
						attach.setMainAttach(false);
						attachList.add(attach);
					}
			
					attachList.add(attachAdd);
				}
			}else {
				return false;
			}
		}
		// This branch never moves the main flag, so with PDFOFD the PDF becomes main and the OFD
		// row stays secondary.
		if(optionType.equalsIgnoreCase("OFD") || optionType.equalsIgnoreCase("PDFOFD")) {
			String _extension = ".ofd";
			String newFileName = IdGenerater.getId() + _extension;
			String targetFile = attach.getAttachUrl().replace(attach.getUploadName(), newFileName);
			ret.set(KGSurReadDCSUtil.WpsToOFD(srouceFile.get(), targetFile, "-","-"));
			logger.info("WpsToOFD转换结果：{}",ret.get());
			if("".equals(ret.get())) {	
				File file =new File(targetFile);
				if(file.exists()&& file.isFile()){
					Attach attachAdd = new Attach();
					attachAdd.setAttachType(0);
					attachAdd.setFileSize(file.length());
					attachAdd.setUploadName(newFileName);
					attachAdd.setPhysicalName(attach.getPhysicalName().replace(attach.getExtension(), _extension));
					attachAdd.setModuleId(attach.getModuleId());
					attachAdd.setTableId(attach.getTableId());
					attachAdd.setKeyId(attach.getKeyId());
					attachAdd.setAttachUrl(targetFile);
					attachAdd.setMainAttach(false);
					attachAdd.setExtension(_extension);
					attachAdd.setAttachViewUrl(attach.getAttachViewUrl().replace(attach.getUploadName(), newFileName));
					attachAdd.setCreateUserId(user.getUserId());
					attachAdd.setCreateUserName(user.getTrueName());
					attachAdd.setCreateDate(new Date());
			
					attachList.add(attachAdd);
				}
			}else {
				return false;
			}
		}
		// Uses PDFToOFD instead of the Wps converters. "PDFOFD" does not match this
		// case-insensitive comparison, so this branch runs only for "PDF2OFD".
		if(optionType.equalsIgnoreCase("PDF2OFD")) {
			String _extension = ".ofd";
			String newFileName = IdGenerater.getId() + _extension;
			String targetFile = attach.getAttachUrl().replace(attach.getUploadName(), newFileName);
			ret.set(KGSurReadDCSUtil.PDFToOFD(srouceFile.get(), targetFile, "-", "-"));
			logger.info("WpsToOFD转换结果：{}",ret.get());
			if("".equals(ret.get())) {		
				File file =new File(targetFile);
				if(file.exists()&& file.isFile()){
					Attach attachAdd = new Attach();
					attachAdd.setAttachType(0);
					attachAdd.setFileSize(file.length());
					attachAdd.setUploadName(newFileName);
					attachAdd.setPhysicalName(attach.getPhysicalName().replace(attach.getExtension(), _extension));
					attachAdd.setModuleId(attach.getModuleId());
					attachAdd.setTableId(attach.getTableId());
					attachAdd.setKeyId(attach.getKeyId());
					attachAdd.setAttachUrl(targetFile);
					attachAdd.setMainAttach(false);
					attachAdd.setExtension(_extension);
					attachAdd.setAttachViewUrl(attach.getAttachViewUrl().replace(attach.getUploadName(), newFileName));
					attachAdd.setCreateUserId(user.getUserId());
					attachAdd.setCreateUserName(user.getTrueName());
					attachAdd.setCreateDate(new Date());
					
					//PDF2OFD转换不变更主文件
					attachList.add(attachAdd);
				}
			}else {
				return false;
			}
		}
		
		// One batch call writes the new rows and any main-flag change together, inside the
		// transaction that rolls back on any exception.
		boolean isOk = this.saveOrUpdateBatch(attachList);
		return isOk;
	}
	
	/**
	 * 使用ImageMagic快速获取图片的缩览图(注：最好把生成原文件的哈希码后，再调用此方法)
	 * @param module 调用获取缩览图的模块
	 * @param attach 当前附件
	 * @param attachId 当前附件ID（attach为null时用于查询附件）
	 */
	@Override
	public Boolean createImageThumbnail(Module module,Attach attach, Long attachId) {
		if (attach == null) {
			attach = this.getById(attachId);
		}
		
		String imgTargetPath = "";
		String impTargetViewFilePath = "";
		String filePath = "";
		//重生成的都用原文件，方便用模块参数重新生成想要的缩览图
		filePath = attach.getAttachUrl();
		imgTargetPath = attach.getAttachUrl().replace(attach.getExtension(), "_thumbnail" + attach.getExtension());
		impTargetViewFilePath = attach.getAttachViewUrl().replace(attach.getExtension(), "_thumbnail" + attach.getExtension());

		Integer width = 400;
		Integer height = null;
		if(module != null && module.getAttachThumbnailWidth()!=null && !"".equals(module.getAttachThumbnailWidth()) && module.getAttachThumbnailWidth()!=null && !"".equals(module.getAttachThumbnailHeight())){
			width = module.getAttachThumbnailWidth();
			height = module.getAttachThumbnailHeight();
		}
		
		try {
			if(!SystemConfig.getInstance().isEnableNotUseImageMagick()) {	
				try {
					//使用内置的图像转换工具
					ImageUtil.resizeImage(filePath, imgTargetPath, width, height, false, 70.0);
				}catch(Exception e) {
					//使用ImageMagick工具快速获取
					ImageUtil2 imageUtil2 = new ImageUtil2();
					//所有宽和高是按照比例的数值，当数值大于1会变成那么大的大数字
					imageUtil2.SetScale(0.7);
					// ImageUtil2 receives only dimensions that are positive; a width of 0 or a
					// null height leaves its own setting in place.
					if (width != null && width > 0) {
						imageUtil2.SetSmallWidth(width);
					}
					if (height != null && height > 0) {
						imageUtil2.SetSmallHeight(height);
					}
					imageUtil2.getImageThumbnail(filePath, imgTargetPath);	
				}
			}else {
				//使用ImageMagick工具快速获取
				ImageUtil2 imageUtil2 = new ImageUtil2();
				//所有宽和高是按照比例的数值，当数值大于1会变成那么大的大数字
				imageUtil2.SetScale(0.7);
				if (width != null && width > 0) {
					imageUtil2.SetSmallWidth(width);
				}
				if (height != null && height > 0) {
					imageUtil2.SetSmallHeight(height);
				}
				imageUtil2.getImageThumbnail(filePath, imgTargetPath);	
			}
			
			//生成的缩览图同时记为转换文件
			attach.setConversionFilePath(imgTargetPath);
			attach.setConversionFileViewUrl(impTargetViewFilePath);
			attach.setConversionFileExtension(attach.getExtension());
			attach.setThumbnailFilePath(imgTargetPath);
			attach.setThumbnailViewUrl(impTargetViewFilePath);
			this.updateById(attach);
			return true;
		} catch (Exception e) {
			logger.error("createImageThumbnail:提取图片缩略图异常" + e.getMessage(), e);
			return false;
		}
	}
}
