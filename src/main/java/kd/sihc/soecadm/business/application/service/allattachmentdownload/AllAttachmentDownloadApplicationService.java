/*
 * Packs the attachments of appointment/removal registrations (or of their records) into one zip
 * for the background download tasks. The page hands over its attachment sources, one map each:
 *   personname   - the person the source belongs to (folder name when grouping by person),
 *   activityname - the activity the source belongs to (folder name when grouping by activity),
 *   entity       - form number of the bill holding the attachments,
 *   billid       - id of that bill,
 *   panel        - key of the attachment panel on that bill.
 * The attachments of every source are read from the attachment service, grouped into folders as
 * asked (1 = by activity, anything else = by person), copied one by one from the file service into
 * the zip, and after each copy the running count is put, as a String, into AttachmentLocalCache
 * under "cacheAttachmentSize_" + pageId so the task can report progress. The zip is then put into
 * the temporary file cache and saved from there into the file service (under soecadm_appremreg,
 * primary key 0, as the tasks' download URL expects); its path, relative to the domain context
 * URL, is returned.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 附件批量下载
 */
public class AllAttachmentDownloadApplicationService {

    private static final Log LOG = LogFactory.getLog(AllAttachmentDownloadApplicationService.class);

    /**
     * 按活动分组
     */
    private static final int GROUP_BY_ACTIVITY = 1;

    private static final String CACHE_KEY_PREFIX = "cacheAttachmentSize_";

    /**
     * 压缩包归属的表单，与下载任务生成下载地址所用表单一致
     */
    private static final String FORM_ID = "soecadm_appremreg";

    /**
     * 临时文件缓存时长
     */
    private static final int TEMP_TIMEOUT = 180;

    /**
     * 多级分组下载：按活动分组时为 活动/人员/附件，否则为 人员/活动/附件
     *
     * @param attInfo   附件来源
     * @param groupType 分组方式
     * @param pageId    页面id，进度缓存键的一部分
     * @return 压缩包相对路径
     */
    public String multiGroupByActivityByDownLoadAttachments(List<Map<String, Object>> attInfo, Integer groupType,
                                                            String pageId) throws IOException {
        boolean byActivity = groupType != null && groupType == GROUP_BY_ACTIVITY;
        List<AttachmentFile> files = collectAttachments(attInfo, source -> byActivity
                ? folder(source, "activityname") + "/" + folder(source, "personname")
                : folder(source, "personname") + "/" + folder(source, "activityname"));
        return zipAndSave(files, pageId);
    }

    /**
     * 单级分组下载：按活动分组时为 活动/附件，否则为 人员/附件
     *
     * @param appRemRegIds 附件来源（任免登记或纪实）
     * @param groupType    分组方式
     * @param pageId       页面id，进度缓存键的一部分
     * @return 压缩包相对路径
     */
    public String singleGroupByAttachments(List<Map<String, Object>> appRemRegIds, Integer groupType, String pageId)
            throws IOException {
        boolean byActivity = groupType != null && groupType == GROUP_BY_ACTIVITY;
        List<AttachmentFile> files = collectAttachments(appRemRegIds,
                source -> byActivity ? folder(source, "activityname") : folder(source, "personname"));
        return zipAndSave(files, pageId);
    }

    /**
     * 读取各来源的附件，并按分组生成压缩包内路径（同一目录下重名时加序号）
     */
    private List<AttachmentFile> collectAttachments(List<Map<String, Object>> sources,
                                          Function<Map<String, Object>, String> folderOf) {
        List<AttachmentFile> files = new ArrayList<>(16);
        if (sources == null) {
            return files;
        }
        Set<String> usedNames = new HashSet<>(16);
        Map<String, Integer> memo = new HashMap<>(16);
        for (Map<String, Object> source : sources) {
            if (source == null) {
                continue;
            }
            String entity = (String) source.get("entity");
            Object billIdValue = source.get("billid");
            String panel = (String) source.get("panel");
            if (StringUtils.isEmpty(entity) || billIdValue == null || StringUtils.isEmpty(panel)) {
                LOG.warn("AllAttachmentDownloadApplicationService.collectAttachments skip source:{}", source);
                continue;
            }
            long billId = Long.parseLong(billIdValue.toString());
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(entity, billId, panel);
            if (attachments == null) {
                continue;
            }
            String folder = folderOf.apply(source);
            for (Map<String, Object> attachment : attachments) {
                String url = (String) attachment.get("relativeUrl");
                if (StringUtils.isEmpty(url)) {
                    url = (String) attachment.get("url");
                }
                if (StringUtils.isEmpty(url)) {
                    continue;
                }
                String name = StringUtils.defaultIfEmpty((String) attachment.get("name"), url.substring(url.lastIndexOf('/') + 1));
                files.add(new AttachmentFile(uniqueName(folder + "/" + name, usedNames, memo), url));
            }
        }
        return files;
    }

    /**
     * 逐个复制附件到压缩包并计数，再把压缩包转存到文件服务
     */
    private String zipAndSave(List<AttachmentFile> files, String pageId) throws IOException {
        String cacheKey = CACHE_KEY_PREFIX + pageId;
        AttachmentLocalCache cache = AttachmentLocalCache.createCache();
        cache.put(cacheKey, "0");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int count = 0;
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            for (AttachmentFile file : files) {
                String realPath = FileServiceExtFactory.getAttachFileServiceExt()
                        .getRealPath(URLDecoder.decode(file.url, "utf-8"));
                try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(realPath)) {
                    zip.putNextEntry(new ZipEntry(file.name));
                    in.transferTo(zip);
                    zip.closeEntry();
                }
                count++;
                cache.put(cacheKey, String.valueOf(count));
            }
        }
        String zipName = String.format(ResManager.loadKDString("附件_%s.zip", "AllAttachmentDownloadApplicationService_0",
                "sihc-soecadm-business", new Object[0]), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // 先放入临时文件缓存，再转存到文件服务
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        String tempUrl = tempFileCache.saveAsFullUrl(zipName, new ByteArrayInputStream(bytes.toByteArray()), TEMP_TIMEOUT);
        String savedPath = AttachmentServiceHelper.saveTempToFileService(tempUrl, "soecadm", FORM_ID, 0L, zipName);
        LOG.info("AllAttachmentDownloadApplicationService.zipAndSave files:{}, path:{}", count, savedPath);
        return StringUtils.removeStart(savedPath, "/");
    }

    /**
     * 分组目录名，空值归入“其他”
     */
    private static String folder(Map<String, Object> source, String key) {
        Object value = source.get(key);
        String name = value == null ? "" : value.toString().trim();
        if (name.isEmpty()) {
            return ResManager.loadKDString("其他", "AllAttachmentDownloadApplicationService_1", "sihc-soecadm-business",
                    new Object[0]);
        }
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * 重名文件加序号：a.docx、a(1).docx、a(2).docx
     */
    private static String uniqueName(String name, Set<String> usedNames, Map<String, Integer> memo) {
        String candidate = name;
        while (!usedNames.add(candidate)) {
            int n = memo.merge(name, 1, Integer::sum);
            int dot = name.lastIndexOf('.');
            int slash = name.lastIndexOf('/');
            candidate = dot > slash ? name.substring(0, dot) + "(" + n + ")" + name.substring(dot)
                    : name + "(" + n + ")";
        }
        return candidate;
    }

    /**
     * 压缩包内路径与附件地址
     */
    private static final class AttachmentFile {
        private final String name;
        private final String url;

        private AttachmentFile(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
