/*
 * Runs a scheduled task that produces one download for the attachments of the given appremreg
 * records, showing progress on the page that requested it. execute calls singleGroupByAttachments
 * with the record list, the grouping choice and the page id on a pool thread. The calling thread
 * meanwhile polls AttachmentLocalCache for the page's fetched-attachment count. The thread and the
 * loop communicate through AtomicReferences holding the relative file path or the failure. When it
 * appears, the loop finishes, the cached counter is cleared and the path is returned to the page
 * as a disposable download URL, with a five-minute limit on the wait.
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
 * @Description 任免登记附件下载任务
 */
public class SingleAttachmentDownLoadTask extends AbstractTask {

    private static final AllAttachmentDownloadApplicationService attService = (AllAttachmentDownloadApplicationService) ServiceFactory.getService(AllAttachmentDownloadApplicationService.class);

    private static final Log log = LogFactory.getLog(SingleAttachmentDownLoadTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        String beginExecute = ResManager.loadKDString("开始执行", "SingleAttachmentDownLoadTask_1", "sihc-soecadm-business", new Object[0]);
        this.feedbackProgress(0, beginExecute, null);

        Integer type = (Integer) map.get("radiogroupfield");
        List<Map<String, Object>> appRemRegIdList = (List<Map<String, Object>>) map.get("appremregids");

        // time is the expected attachment total, used as the loop limit and as the divisor for
        // progress.
        Integer time = (Integer) map.get("time");
        String pageId = (String) map.get("pageId");

        // An empty holder tells the loop that no path is available yet. AtomicReference publishes
        // the worker's result across threads.
        AtomicReference<String> url = new AtomicReference<>("");
        AtomicReference<IOException> error = new AtomicReference<>();
        ThreadPools.executeOnceIncludeRequestContext("AttachmentBchDgPlugin", () -> {
            try {
                url.set(attService.singleGroupByAttachments(appRemRegIdList, type, pageId));
            } catch (IOException e) {
                // On an IOException the trace id is logged and the error is rethrown in the
                // worker, leaving url empty.
                log.error("SingleAttachmentDownLoadTask.execute has error TraceId:{} ",  RequestContext.get().getTraceId(),e);
                error.set(e);
                throw new RuntimeException(e);
            }
        });
        int attsize = 0;
        Instant startTime = Instant.now();
        Instant endTime = startTime.plus(Duration.ofMinutes(5));
        String path = "";
        // Polling continues while the count is at most time. A ready url ends it by setting
        // attsize above time.
        while (attsize <= time) {
            String attachmentsize = (String) AttachmentLocalCache.createCache()
                    .get("cacheAttachmentSize_" + pageId);
            // If nothing is cached for the page yet, zero attachments count as fetched.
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
                // For example, 7 of 10 attachments gives 700 / 10 = 70 percent; fractions are
                // dropped.
                this.feedbackProgress(attsize * 100 / time, executing, null);
            }
            if (!StringUtil.isBlank(url.get())) {
                path = UrlService.getDomainContextUrl() + "/" + url.get();
                // Moving attsize beyond time makes this the final iteration.
                attsize = time + 1;
                // The counter for this pageId is discarded, so a later request from the same page
                // is not shown stale progress.
                AttachmentLocalCache.createCache().remove("cacheAttachmentSize_" + pageId);
            }
            if (error.get() != null) {
                AttachmentLocalCache.createCache().remove("cacheAttachmentSize_" + pageId);
                throw new RuntimeException(error.get());
            }
            // Stop is requested on the task's stop flag or after 5 minutes of polling.
            if(isStop()||Instant.now().isAfter(endTime)){
                stop();
            }
        }
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        result.put("success", "true");

        // The path is wrapped with form id soecadm_appremreg for a one-time link. It is empty if
        // no url arrived.
        DisposableUrlParam disposableUrlParam = new DisposableUrlParam(path, "soecadm_appremreg", 0L,
                "56WS86S=V91F");
        String customAttachUrl = AttachmentServiceHelper.genCustomAttachUrl(disposableUrlParam);
        // 返回文件下载地址
        result.put("url", customAttachUrl);
        // The success flag and the download address are passed back as custom data.
        this.feedbackCustomdata(result);
    }
}
