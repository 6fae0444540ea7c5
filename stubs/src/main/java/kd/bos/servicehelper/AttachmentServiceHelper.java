/* Stand-in for the platform's AttachmentServiceHelper (not the real one). Attachment rows live in the store
 * as entity "bos_attachment", one row per file, with the fields:
 *   formid (String: the form/entity number the attachment belongs to), pkid (String: the record id as text),
 *   attachkey (String: the attachment panel key), uid (String), name (String: the file name),
 *   url (String: the file's local path, see kd.bos.fileservice.LocalFileStore), size (Long: bytes),
 *   type (String: the file extension), createtime (Date), creator (Long: user id).
 * getAttachments gives each row of a record's panel as a map with the keys id, uid, name, url,
 * relativeUrl (the same local path as url), size, type and createdate (milliseconds), in id order.
 * Temporary files are those under the TempFileCache folder; saving one to the file service copies it under
 * <java.io.tmpdir>/standin-files/attachment/<app>/<form>/<record>/. A one-time download URL is the file's
 * absolute local path. Uploads, removals, saves and URLs are added to the host log ("attachment.*"). */
package kd.bos.servicehelper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.fileservice.LocalFileStore;
import standin.HostLog;
import standin.Store;

public final class AttachmentServiceHelper {
    /** The store entity that holds attachment rows. */
    public static final String ENTITY = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    private static List<DynamicObject> rows(String formId, Object pkId, String attachKey) {
        String pk = String.valueOf(pkId);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : Store.all(ENTITY)) {
            if (Objects.equals(formId, row.getString("formid")) && pk.equals(row.getString("pkid"))
                    && (attachKey == null || attachKey.equals(row.getString("attachkey")))) {
                result.add(row);
            }
        }
        result.sort((a, b) -> Long.compare(a.getLong("id"), b.getLong("id")));
        return result;
    }

    /** The attachments on one panel of one record, as maps (see the top comment). */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : rows(formId, pkId, attachKey)) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", row.getLong("id"));
            map.put("uid", row.getString("uid"));
            map.put("name", row.getString("name"));
            map.put("url", row.getString("url"));
            map.put("relativeUrl", row.getString("url"));
            map.put("size", row.getLong("size"));
            map.put("type", row.getString("type"));
            Date created = row.getDate("createtime");
            map.put("createdate", created == null ? null : created.getTime());
            result.add(map);
        }
        return result;
    }

    /** Adds one attachment row per map to the record's panel; the map gives name, url (or relativeUrl), uid, size. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        List<Object> names = new ArrayList<>();
        if (attachments != null) {
            for (Map<String, Object> attachment : attachments) {
                if (attachment == null) {
                    continue;
                }
                Object url = attachment.get("url") != null ? attachment.get("url") : attachment.get("relativeUrl");
                String urlText = url == null ? null : String.valueOf(url);
                String name = attachment.get("name") == null ? null : String.valueOf(attachment.get("name"));
                File file = urlText == null ? null : LocalFileStore.resolve(urlText);
                DynamicObject row = new DynamicObject(new DynamicObjectType(ENTITY));
                row.set("formid", formId);
                row.set("pkid", String.valueOf(pkId));
                row.set("attachkey", attachKey);
                Object uid = attachment.get("uid");
                row.set("uid", uid == null ? UUID.randomUUID().toString() : String.valueOf(uid));
                row.set("name", name == null && file != null ? file.getName() : name);
                row.set("url", urlText);
                Object size = attachment.get("size");
                row.set("size", size instanceof Number ? ((Number) size).longValue()
                        : file != null && file.isFile() ? file.length() : 0L);
                String fileName = name != null ? name : file != null ? file.getName() : "";
                int dot = fileName.lastIndexOf('.');
                row.set("type", dot >= 0 ? fileName.substring(dot + 1) : "");
                row.set("createtime", new Date());
                row.set("creator", RequestContext.get().getCurrUserId());
                Store.save(row);
                names.add(row.get("name"));
            }
        }
        HostLog.add("attachment.upload", formId, pkId, attachKey, names);
    }

    /** Removes every attachment of the record. */
    public static void remove(String formId, Object pkId) {
        List<Object> removed = new ArrayList<>();
        for (DynamicObject row : rows(formId, pkId, null)) {
            Store.deleteById(ENTITY, row.getPkValue());
            removed.add(row.getString("name"));
        }
        HostLog.add("attachment.remove", formId, pkId, removed);
    }

    /** Removes the record's attachments whose uid equals the given uid. */
    public static void remove(String formId, Object pkId, Object uid) {
        List<Object> removed = new ArrayList<>();
        for (DynamicObject row : rows(formId, pkId, null)) {
            if (String.valueOf(uid).equals(row.getString("uid"))) {
                Store.deleteById(ENTITY, row.getPkValue());
                removed.add(row.getString("name"));
            }
        }
        HostLog.add("attachment.remove", formId, pkId, uid, removed);
    }

    /** Whether the attachment's url points into the temporary file area (a fresh upload not yet saved). */
    public static boolean isTempAttachment(Map<String, Object> attachment) {
        if (attachment == null || attachment.get("url") == null) {
            return false;
        }
        File file = LocalFileStore.resolve(String.valueOf(attachment.get("url")));
        return file != null && LocalFileStore.isUnder(file, LocalFileStore.tempRoot());
    }

    /** Copies a temporary file into the attachment area of the record and gives the new file's URL (its path). */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String name) {
        File source = LocalFileStore.resolve(tempUrl);
        if (source == null || !source.isFile()) {
            throw new UncheckedIOException(new IOException("temporary file not found: " + tempUrl));
        }
        File folder = new File(new File(new File(new File(LocalFileStore.root(), "attachment"),
                LocalFileStore.safeName(appId)), LocalFileStore.safeName(formId)), LocalFileStore.safeName(String.valueOf(pkId)));
        try {
            File target = LocalFileStore.write(folder, name == null ? source.getName() : name, Files.newInputStream(source.toPath()));
            String url = target.getAbsolutePath();
            HostLog.add("attachment.save", tempUrl, appId, formId, pkId, url);
            return url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A one-time download URL for the file: here its absolute local path. */
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        File file = LocalFileStore.resolve(param.getPath());
        String url = file == null ? param.getPath() : file.getAbsolutePath();
        HostLog.add("attachment.url", param.getEntityNum(), param.getPkId(), param.getPermItem(), url);
        return url;
    }
}
