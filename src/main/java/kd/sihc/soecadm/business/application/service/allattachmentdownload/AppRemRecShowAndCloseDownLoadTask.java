/*
 * Runs a scheduled task that builds one download of the attachments for the given appremrec
 * records and reports progress to the page that started it. execute passes the record list, the
 * grouping choice and the page id to
 * AllAttachmentDownloadApplicationService.singleGroupByAttachments on a pool thread. It then polls
 * a count kept in AttachmentLocalCache under a key for that page, to show how many of the expected
 * attachments have been fetched. The worker and the polling loop share only the AtomicReferences
 * holding the service's relative file path and any IOException it threw, which ends the task with
 * an error. Once that path is filled, the loop ends and the path becomes a disposable download
 * URL, returned as custom data.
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
 * @Description appremrec任免附件下载任务
 */
public class AppRemRecShowAndCloseDownLoadTask extends AbstractTask {

    private static final AllAttachmentDownloadApplicationService attService = (AllAttachmentDownloadApplicationService) ServiceFactory.getService(AllAttachmentDownloadApplicationService.class);

    private static final Log LOG = LogFactory.getLog(AppRemRecShowAndCloseDownLoadTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        String beginExecute = ResManager.loadKDString("开始执行", "AppRemRecShowAndCloseDownLoadTask_0", "sihc-soecadm-business", new Object[0]);
        this.feedbackProgress(0, beginExecute, null);

        Integer type = (Integer) map.get("radiogroupfield");
        List<Map<String, Object>> appRemRegIdList = (List<Map<String, Object>>) map.get("appremregids");

        LOG.info("AppRemRecShowAndCloseDownLoadTask.execute list:{}",appRemRegIdList);

        // time is the expected attachment count: it bounds the loop and is the denominator of the
        // progress percentage.
        Integer time = (Integer) map.get("time");
        String pageId = (String) map.get("pageId");

        // The value starts empty, so a blank value in the loop means the worker has not returned
        // yet. AtomicReference makes the worker's write visible to this thread.
        AtomicReference<String> url = new AtomicReference<>("");
        AtomicReference<IOException> error = new AtomicReference<>();
        ThreadPools.executeOnceIncludeRequestContext("AppRemRecShowAndCloseBillPlugin", () -> {
            try {
                url.set(attService.singleGroupByAttachments(appRemRegIdList, type, pageId));
            } catch (IOException e) {
                // An IOException is logged and handed to the loop, which then ends the task with an
                // error.
                LOG.error("AppRemRecShowAndCloseDownLoadTask.execute has error",e);
                error.set(e);
            }
        });
        int attsize = 0;
        Instant startTime = Instant.now();
        Instant endTime = startTime.plus(Duration.ofMinutes(20));
        String path = "";
        // The loop runs until attsize passes time. That happens when the cached count exceeds the
        // expected total, or when a finished url forces attsize to time + 1.
        while (attsize <= time) {
            String attachmentsize = (String) AttachmentLocalCache.createCache()
                    .get("cacheAttachmentSize_" + pageId);
            LOG.info("AppRemRecShowAndCloseDownLoadTask.execute String:{}",attachmentsize);
            // A missing or empty cache entry counts as zero fetched.
            attsize = StringUtils.isEmpty(attachmentsize) ? 0 : Integer.parseInt(attachmentsize);
            // A zero total skips the division below and reports that the attachments no longer
            // exist.
            if (time == 0) {
                String attachmentNotExist = ResManager.loadKDString("附件已不存在，无法下载。", "SingleAttachmentDownLoadTask_2",
                        "sihc-soecadm-business", new Object[0]);
                this.feedbackProgress(0, attachmentNotExist, null);
            }
            else {
                String executing = String.format(ResManager.loadKDString("关闭弹窗将导致下载任务终止，请勿关闭弹窗。\n共%d个附件，当前已获取%d个附件。",
                                "SingleAttachmentDownLoadTask_3", "sihc-soecadm-business", new Object[0]), time,
                        attsize);
                // This is an integer percentage: with time 8 and attsize 3 it is 300 / 8 = 37.
                this.feedbackProgress(attsize * 100 / time, executing, null);
            }
            if (!StringUtil.isBlank(url.get())) {
                path = UrlService.getDomainContextUrl() + "/" + url.get();
                // Setting attsize to time + 1 makes this the last pass, whatever the cache held.
                attsize = time + 1;
                // The page's counter is removed so a later run with the same pageId does not begin
                // from this count.
                AttachmentLocalCache.createCache().remove("cacheAttachmentSize_" + pageId);
            }
            if (error.get() != null) {
                AttachmentLocalCache.createCache().remove("cacheAttachmentSize_" + pageId);
                throw new RuntimeException(error.get());
            }
            // Stop is requested when the task was already asked to stop or when 20 minutes have
            // passed since polling began.
            if(isStop()||Instant.now().isAfter(endTime)){
                stop();
            }
        }
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        LOG.info("AppRemRecShowAndCloseDownLoadTask.execute Map:{}",result);
        result.put("success", "true");

        // The absolute path and the form id soecadm_appremrec go into a disposable URL parameter.
        // The path is still empty if no url was obtained.
        DisposableUrlParam disposableUrlParam = new DisposableUrlParam(path, "soecadm_appremrec", 0L,
                "1Z3XAIKM8D4X");
        String customAttachUrl = AttachmentServiceHelper.genCustomAttachUrl(disposableUrlParam);
        // 返回文件下载地址
        result.put("url", customAttachUrl);
        this.feedbackCustomdata(result);
    }
}
