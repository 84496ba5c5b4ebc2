/*
 * Declares attachment operations on top of the generic MyBatis-Plus CRUD service for Attach rows.
 * Attachments are addressed by module, by an Attach with its module, or by the table id and key id
 * of the record that owns them.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.data.entity.management.User;

import java.util.List;

/**
 * <p>
 * 附件表 服务类
 * </p>
 *
 */
public interface AttachService extends IService<Attach> {
    Boolean deleteByModuleId(Long moduleId);

    /**
     * The tableId and keyId pair names one owning record, the same pair that the two getters below
     * take.
     */
    Boolean deleteByTableIdAndKeyId(Long tableId, Long keyId);

    Boolean deleteByAttach(Module module, Attach attach);

    void dealAttach(Module module, Attach attach, User user);

    void dealAttachList(Module module, List<Attach> attachList, User user);

    void dealAttachListInOneThread(Module module, List<Attach> attachList, User user);

    Attach getMainBodyAttach(Long tableId, Long keyId);

    Attach getMainAttach(Long tableId, Long keyId);

    Boolean fileToPdfOrOfd(Long attachId, String optionType);

    /**
     * The attach id is used only when the attach is null.
     */
    Boolean createImageThumbnail(Module module, Attach attach, Long attachId);
}
