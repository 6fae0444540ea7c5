/*
 * Runs a scheduled task that packages a caller-supplied list of attachment entries into one
 * download and reports progress to the page that launched it. execute gives the attinfo list, the
 * grouping choice and the page id to multiGroupByActivityByDownLoadAttachments on a pool thread.
 * While that runs, it reads a fetched-count stored in AttachmentLocalCache under the page's key
 * and turns it into progress messages. The returned relative path arrives through a shared
 * AtomicReference and ends the polling. It is then prefixed with the domain context URL, converted
 * to a disposable attachment URL and sent back as custom data.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;

import org.apache.commons.lang.StringUtils;
import org.jsoup.internal.StringUtil;

/**
 * @Description 附件下载
 */
public class AttachmentDownLoadTask extends AbstractTask {

    private static final AllAttachmentDownloadApplicationService attService = (AllAttachmentDownloadApplicationService) ServiceFactory.getService(AllAttachmentDownloadApplicationService.class);

    private static final Log log = LogFactory.getLog(AttachmentDownLoadTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        String beginExecute = ResManager.loadKDString("开始执行", "SingleAttachmentDownLoadTask_1", "sihc-soecadm-business", new Object[0]);
        this.feedbackProgress(0, beginExecute, null);

        Integer type = (Integer) map.get("radiogroupfield");
        List<Map<String, Object>> downloadAttachments = (List<Map<String, Object>>) map.get("attinfo");

        // time is the total number of attachments expected. Progress is measured against it and
        // the loop stops once the count exceeds it.
        Integer time = (Integer) map.get("time");
        String pageId = (String) map.get("pageId");

        // An empty string means the worker has not yet produced a path. The atomic holder carries
        // the worker thread's result to the polling thread.
        AtomicReference<String> url = new AtomicReference<>("");
        AtomicReference<IOException> error = new AtomicReference<>();
        ThreadPools.executeOnceIncludeRequestContext("AttachmentBchDgPlugin", () -> {
            try {
                url.set(attService.multiGroupByActivityByDownLoadAttachments(downloadAttachments, type, pageId));
            } catch (IOException e) {
                error.set(e);
                // A packaging failure is logged with the current trace id and rethrown as a
                // RuntimeException inside the worker, so url is never set.
                log.error("AttachmentDownLoadTask.execute has error TraceId:{} ",  RequestContext.get().getTraceId(),e);
                throw new RuntimeException(e);

            }
        });
        int attsize = 0;
        Instant startTime = Instant.now();
        Instant endTime = startTime.plus(Duration.ofMinutes(20));
        String path = "";
        // Each pass re-reads the cached count. The loop is left when that count goes above time or
        // when the url branch pushes attsize past it.
        while (attsize <= time) {
            if (error.get() != null) {
                throw new RuntimeException(error.get());
            }
            String attachmentsize = (String) AttachmentLocalCache.createCache()
                    .get("cacheAttachmentSize_" + pageId);
            // A null or empty cached value is read as zero.
            attsize = StringUtils.isEmpty(attachmentsize) ? 0 : Integer.parseInt(attachmentsize);
            if (time == 0) {
                String attachmentNotExist = ResManager.loadKDString("附件已不存在，无法下载。", "SingleAttachmentDownLoadTask_2",
                        "sihc-soecadm-business", new Object[0]);
                this.feedbackProgress(0, attachmentNotExist, null);
            }
            else {
                String executing = String.format(ResManager.loadKDString("关闭弹窗将导致下载任务终止，请勿关闭弹窗。\n共%d个附件，当前已获取%d个附件。",
                                "SingleAttachmentDownLoadTask_3", "sihc-soecadm-business", new Object[0]), time,
                        attsize);
                // The percentage is truncated by integer division: 5 of 12 attachments gives 500 /
                // 12 = 41.
                this.feedbackProgress(attsize * 100 / time, executing, null);
            }
            if (!StringUtil.isBlank(url.get())) {
                path = UrlService.getDomainContextUrl() + "/" + url.get();
                // Forcing attsize to time + 1 guarantees the while condition fails after this
                // pass.
                attsize = time + 1;
                // The page counter is cleared once the file is ready, so a rerun on the same
                // pageId starts at zero.
                AttachmentLocalCache.createCache().remove("cacheAttachmentSize_" + pageId);
            }
            // The deadline is 20 minutes from the start of polling. It is checked together with
            // the task's own stop flag.
            if(isStop()||Instant.now().isAfter(endTime)){
                stop();
            }
        }
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        result.put("success", "true");

        // The form id here is soecadm_appremreg. The path is empty if the loop ended without a
        // url.
        DisposableUrlParam disposableUrlParam = new DisposableUrlParam(path, "soecadm_appremreg", 0L,
                "56WS86S=V91F");
        String customAttachUrl = AttachmentServiceHelper.genCustomAttachUrl(disposableUrlParam);
        // 返回文件下载地址
        result.put("url", customAttachUrl);
        // The caller receives success = "true" and the generated download address.
        this.feedbackCustomdata(result);
    }
}
