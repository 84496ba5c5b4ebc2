/*
 * Stand-in for DBstep.iMsgServer2000, the server side of the web-office upload protocol (not served
 * by the registries here). Only what AttachController's upload handler calls: Load reads the
 * multipart request with commons-fileupload, GetMsgByName gives a form field, MsgFileSave writes
 * the uploaded file, MsgFileSize gives its size.
 */
package DBstep;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class iMsgServer2000 {

    private final Map<String, String> fields = new HashMap<>();

    private FileItem file;

    /** Reads the request's form fields and its (first) file. */
    public void Load(HttpServletRequest request) {
        String charset = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
        try {
            for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
                if (item.isFormField()) {
                    fields.put(item.getFieldName(), item.getString(charset));
                } else if (file == null) {
                    file = item;
                }
            }
        } catch (FileUploadException | UnsupportedEncodingException e) {
            throw new IllegalStateException("Cannot read the upload request: " + e.getMessage(), e);
        }
    }

    /** The value of the form field, or "" when the request has none by that name. */
    public String GetMsgByName(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    /** Writes the uploaded file to the path, replacing what is there. */
    public void MsgFileSave(String path) throws IOException {
        if (file == null) {
            throw new IOException("The request holds no file");
        }
        try (InputStream in = file.getInputStream()) {
            Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Size of the uploaded file in bytes, 0 when there is none. */
    public long MsgFileSize() {
        return file == null ? 0 : file.getSize();
    }
}
